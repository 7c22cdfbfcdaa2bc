package de.selbevia.amboss.android.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import de.velmetia.EventBus;
import de.selbevia.amboss.android.R;
import de.selbevia.amboss.android.events.ArgumentEvent;

/**
 * Shows the copyright notice after login; confirming opens the main screen and starts the usage
 * authorisation (code 31), as SplashNavigator does.
 */
public class IMPPCopyrightConfirmationActivity extends AmbossActivity implements View.OnClickListener
{
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_copyright_confirmation);

        findViewById(R.id.copyright_confirm_button).setOnClickListener(this);
    }

    @Override
    public void onClick(View v)
    {
        startActivity(new Intent(this, MainActivity.class));
        EventBus.getDefault().post(new ArgumentEvent(31));
        // finish() takes this screen off the back stack, so Back from the main screen does not
        // show the notice again.
        finish();
    }
}
