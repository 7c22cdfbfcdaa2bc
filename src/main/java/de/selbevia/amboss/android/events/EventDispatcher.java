/*
 * Turns an AuthEvent's integer code into a reaction on the given activity. It hides, shows or
 * relabels progress, opens the login screen, fills the overlay with id authDialogId with a dialog
 * or notification, or posts a follow-up event. Dialog buttons get small Runnables from this
 * package that either open the licence link or post another ArgumentEvent on the default EventBus,
 * so one event can lead to a later one handled by this same switch. Codes 85 and 87 show nothing
 * themselves and post a ServerMessageEvent with code 60 instead. Only cases 42, 43, 45, 46, 49 and
 * 60 return true.
 */
package de.selbevia.amboss.android.events;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.Html;
import android.text.Spanned;

import de.velmetia.EventBus;
import de.selbevia.amboss.android.R;
import de.selbevia.amboss.android.activities.AmbossActivity;
import de.selbevia.amboss.android.activities.LoginActivity;
import de.selbevia.amboss.android.activities.MainActivity;
import de.selbevia.amboss.android.conn.json.UpdateResponse;
import de.selbevia.amboss.android.fragments.AlertDialogs;
import de.selbevia.amboss.android.session.AppSession;
import de.selbevia.amboss.android.util.TimeRanges;

import org.apache.http.conn.ConnectTimeoutException;

/**
 * <h1>EventDispatcher</h1>
 * <p>This class contains the logic of every events call.</p>
 */
public class EventDispatcher {


	/**
	 * Reacts on an event by updating the progress display or showing a dialog.
	 *
	 * @param authEvent the event to handle
	 * @param ctx the activity showing progress and dialogs
	 * @param authDialogId view id of the dialog overlay
	 * @return whether the dialog overlay was shown for this event
	 */
	public static boolean handleEvent(AuthEvent authEvent, AmbossActivity ctx, int authDialogId) {
		// Callbacks for the dialogs of case 60 (both) and case 81 (onOk only); each of those cases
		// assigns them before passing them on.
		Runnable onOk;
		Runnable onCancel;
		// A code matching no case falls out of the switch to the final return false with no
		// effect.
		switch (authEvent.getCode()) {
			case 28:
				ctx.hideProgress();

				// If the activity already is LoginActivity, nothing more happens and break leads
				// to return false. Otherwise LoginActivity is started without finishing ctx, so
				// the result is false either way.
				if (!(ctx instanceof LoginActivity)) {
					// Switch to loginscreen
					Intent main = new Intent(ctx, LoginActivity.class);
					ctx.startActivity(main);
					return false;
				}
				break;
			// Codes 29 and 33 only hide progress; EventBusPost33Runnable from case 45 posts code
			// 33.
			case 29:
				ctx.hideProgress();
				return false;
			case 33:
				ctx.hideProgress();
				return false;
			// Codes 34 and 35 show the same progress text; code 35 is also what the update dialog
			// of cases 84/86 posts.
			case 34:
				// Show progressbar (checking for updates)
				ctx.showProgress("", ctx.getString(R.string.update_check_new));
				break;
			case 35:
				// Show progressbar (checking for updates)
				ctx.showProgress("", ctx.getString(R.string.update_check_new));
				break;
			case 42:
				ctx.hideProgress();
				// Show error dialog (access denied)
				AlertDialogs.showDialog(
						ctx,
						authDialogId,
						ctx.getString(R.string.auth_usage_denied_header),
						ctx.getString(R.string.auth_usage_denied_text_1),
						ctx.getString(R.string.auth_usage_denied_text_2),
						ctx.getString(R.string.button_cancel),
						ctx.getString(R.string.auth_usage_denied_button),
						null,
						new BuyLicenceLinkFromDialog(ctx)
				);

				// findViewById must find authDialogId in this activity's layout, or requestFocus
				// is called on null and throws.
				ctx.findViewById(authDialogId).requestFocus();
				return true;
			// Code 43 reports the overlay as shown but touches neither progress nor views.
			case 43:
				return true;
			case 44:
				// Progress is not hidden here. For example, arguments {1} pick the missing-licence
				// notice and {7} hit default, while two arguments keep the general notice.
				String notice = ctx.getString(R.string.auth_access_learning_card_denied);

				// The reason's notice is set only when there is exactly one argument, and that
				// argument must be a non-null Integer or the cast or unboxing throws. Otherwise the
				// general notice stays.
				if (authEvent.getArguments() != null && authEvent.getArguments().length == 1) {
					switch ((Integer) authEvent.getArguments()[0]) {
						case 1:
							notice = ctx.getString(R.string.auth_access_learning_card_denied_missing_licence);
							break;
						case 2:
							notice = ctx.getString(R.string.auth_access_learning_card_denied_missing_mobile);
							break;
						case 3:
							// With argument 3, a current session date inside TimeRanges shows a
							// notification and returns early, so the buy-licence dialog below is
							// skipped.
							if (TimeRanges.isInRange(AppSession.getInstance().getCurrentDate())) {
								Spanned message = Html.fromHtml(ctx.getString(R.string.auth_access_learning_card_denied_missing_offline_exam));
								AlertDialogs.showNotification(
										ctx,
										authDialogId,
										ctx.getString(R.string.auth_access_learning_card_denied_header_exam),
										message
								);
								return false;
							} else {
								notice = ctx.getString(R.string.auth_access_learning_card_denied_missing_offline);
							}
							break;
						case 4:
							notice = ctx.getString(R.string.auth_access_learning_card_denied_missing_both);
							break;
						default:
							notice = ctx.getString(R.string.auth_access_learning_card_denied);
							break;
					}
				}

				// Html.fromHtml turns markup in the chosen string into styled text for the dialog.
				Spanned message = Html.fromHtml(notice);

				// Show error dialog (access denied)
				AlertDialogs.showDialog(
						ctx,
						authDialogId,
						ctx.getString(R.string.auth_access_learning_card_denied_header),
						message,
						null,
						null,
						ctx.getString(R.string.auth_usage_denied_button),
						null,
						new BuyLicenceLinkFromNotice(ctx)
				);
				// This case ends with break, so false is returned even though a dialog was shown.
				break;
			case 45:
				ctx.hideProgress();
				// With arguments, only a ConnectTimeoutException as the first argument shows a
				// dialog, and any other first argument shows nothing. Without arguments, the
				// message goes to the fixed login_notification_overlay view instead of
				// authDialogId. Both paths return true.
				if (authEvent.getArguments() != null && authEvent.getArguments().length >= 1) {
					if (authEvent.getArguments()[0] instanceof ConnectTimeoutException) {
						AlertDialogs.showDialog(
								ctx,
								authDialogId,
								ctx.getString(R.string.notify_headline_error),
								ctx.getString(R.string.error_server_timeout),
								null,
								null,
								null,
								new EventBusPost33Runnable(),
								null
						);
					}
				} else {
					AlertDialogs.showNotification(
							ctx,
							R.id.login_notification_overlay,
							ctx.getString(R.string.notify_headline_error),
							authEvent.getMessage()
					);
				}
				return true;
			case 46:
				// This is the only case that removes its event from the bus's sticky events, and
				// it does so before the dialog is shown.
				EventBus.getDefault().removeStickyEvent(authEvent);
				ctx.hideProgress();
				// Show dialog (no connection)
				// The 10 is put into the first text by String.format, so that string needs a
				// matching integer placeholder.
				AlertDialogs.showDialog(
						ctx,
						authDialogId,
						ctx.getString(R.string.auth_error_no_connection_header),
						String.format(ctx.getString(R.string.auth_error_no_connection_text_1), 10),
						ctx.getString(R.string.auth_error_no_connection_text_2),
						ctx.getString(R.string.auth_error_no_connection_button),
						null,
						new EventBusPost31Runnable(),
						null
				);
				return true;
			// Code 47 shows a notification only and then breaks, so the result is false.
			case 47:
				ctx.hideProgress();
				// Show error dialog (application locked)
				AlertDialogs.showNotification(
						ctx,
						authDialogId,
						ctx.getString(R.string.notify_headline_error),
						ctx.getString(R.string.error_application_locked)
				);
				break;
			case 49:
				ctx.hideProgress();
				// Show error dialog (too many devices)
				AlertDialogs.showDialog(
						ctx,
						authDialogId,
						ctx.getString(R.string.auth_too_many_devices_header),
						ctx.getString(R.string.auth_too_many_devices_text_1),
						ctx.getString(R.string.auth_too_many_devices_text_2),
						ctx.getString(R.string.button_cancel),
						ctx.getString(R.string.auth_usage_denied_button),
						null,
						new BuyLicenceLinkFromPrompt(ctx)
				);
				ctx.findViewById(authDialogId).requestFocus();
				return true;
			case 60:
				onOk = null;
				onCancel = null;
				String title = ctx.getString(R.string.notify_headline_info);
				String text = authEvent.getMessage();
				String ok = null;
				String cancel = null;
				String check = null;

				// Arguments: title, text, three button labels and two callbacks
				if (authEvent.getArguments() != null && authEvent.getArguments().length == 7) {
					if ((authEvent.getArguments())[0] != null && (authEvent.getArguments())[0] instanceof String) {
						title = (String) (authEvent.getArguments())[0];
					}
					if ((authEvent.getArguments())[1] != null && (authEvent.getArguments())[1] instanceof String) {
						text = (String) (authEvent.getArguments())[1];
					}
					if ((authEvent.getArguments())[2] != null && (authEvent.getArguments())[2] instanceof String) {
						ok = (String) (authEvent.getArguments())[2];
					}
					if ((authEvent.getArguments())[3] != null && (authEvent.getArguments())[3] instanceof String) {
						cancel = (String) (authEvent.getArguments())[3];
					}
					if ((authEvent.getArguments())[4] != null && (authEvent.getArguments())[4] instanceof String) {
						check = (String) (authEvent.getArguments())[4];
					}
					if ((authEvent.getArguments())[5] instanceof Runnable) {
						onOk = (Runnable) (authEvent.getArguments())[5];
					}
					if ((authEvent.getArguments())[6] instanceof Runnable) {
						onCancel = (Runnable) (authEvent.getArguments())[6];
					}
				}

				AlertDialogs.showDialog(
						ctx,
						authDialogId,
						title,
						text,
						ok,
						cancel,
						check,
						onOk,
						onCancel
				);

				return true;
			case 61:
				String errorTitle = ctx.getString(R.string.notify_headline_error);
				String errorText = ctx.getString(R.string.error_no_internet_connection_available);
				Object[] args = authEvent.getArguments();
				// Both arguments must be Strings and there must be exactly two. Otherwise both
				// defaults stay; one is never replaced without the other.
				if (args != null && 2 == args.length && args[0] instanceof String && args[1] instanceof String) {
					errorTitle = (String) args[0];
					errorText = (String) args[1];
				}
				AlertDialogs.showNotification(
						ctx,
						authDialogId,
						errorTitle,
						errorText
				);
				break;
			case 62:
				AlertDialogs.showNotification(
						ctx,
						authDialogId,
						ctx.getString(R.string.notify_headline_info),
						ctx.getString(R.string.update_download_learning_cards_after_install)
				);
				break;

			// Code 83 only swaps the progress text and leaves the progress display up.
			case 83:
				ctx.setProgressMessage(authEvent.getMessage());
				break;

			case 81:

				ctx.hideProgress();

				// Show restart dialog
				onOk = new EventBusPost36Runnable();

				AlertDialogs.showDialog(
						ctx,
						authDialogId,
						ctx.getString(R.string.update_success),
						ctx.getString(R.string.app_restart),
						null,
						ctx.getString(R.string.button_restart),
						null,
						onOk,
						null
				);

				break;

			case 82:

				ctx.hideProgress();

				String errorMessage = ctx.getString(R.string.update_failed);

				// A null message falls back to the update_failed text.
				if (authEvent.getMessage() != null) {
					errorMessage = authEvent.getMessage();
				}

				// Show message dialog (update failed)
				AlertDialogs.showNotification(
						ctx,
						authDialogId,
						ctx.getString(R.string.notify_headline_error),
						errorMessage
				);

				break;


			// Codes 84 and 86 share one dialog and differ only in the message, where 86 uses
			// update_necessary_available. With exactly one UpdateResponse argument, the callback
			// posts code 35 carrying that response's details; otherwise it posts a bare code 35.
			case 84:
			case 86:

				ctx.hideProgress();

				Runnable okRunnable = null;

				// Get update response
				if (authEvent.getArguments() != null && authEvent.getArguments().length == 1 && authEvent.getArguments()[0] instanceof UpdateResponse) {
					UpdateResponse response = (UpdateResponse) authEvent.getArguments()[0];
					okRunnable = new UpdateAvailableRunnable(response);
				} else {
					okRunnable = new EventBusPost35Runnable();
				}

				String updateMessage = ctx.getString(R.string.update_available);

				if (authEvent.getCode() == 86) {
					updateMessage = ctx.getString(R.string.update_necessary_available);
				}

				// Show dialog
				AlertDialogs.showDialog(
						ctx,
						authDialogId,
						ctx.getString(R.string.notify_headline_info),
						updateMessage,
						null,
						ctx.getString(R.string.button_update),
						ctx.getString(R.string.button_later),
						okRunnable,
						null
				);

				break;

			case 85:

				ctx.hideProgress();

				// Nothing is shown if the app context is null or the stored update_button_press
				// flag is false. A missing flag counts as true.
				if (MainActivity.getAppContext() != null) {

					SharedPreferences prefs = MainActivity.getAppContext().getSharedPreferences("pref_ns_updates", Context.MODE_PRIVATE);
					boolean indicateUpdateResponse = prefs.getBoolean("update_button_press", true);
					if (indicateUpdateResponse) {
						EventBus.getDefault().post(new ServerMessageEvent(60, ctx.getString(R.string.update_not_available)));
					}
				}

				break;
			// This last case has no break and just leaves the switch, returning false after asking
			// case 60 to show the message.
			case 87:

				ctx.hideProgress();

				EventBus.getDefault().post(new ServerMessageEvent(60, ctx.getString(R.string.update_necessary_application)));
		}
		return false;
	}
}
