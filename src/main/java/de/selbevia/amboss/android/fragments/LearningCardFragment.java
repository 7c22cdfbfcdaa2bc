package de.selbevia.amboss.android.fragments;

import android.app.Activity;
import android.app.ProgressDialog;
import android.app.SearchManager;
import android.app.SearchableInfo;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;

import com.actionbarsherlock.app.SherlockFragment;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.widget.SearchView;

import de.velmetia.EventBus;
import de.selbevia.amboss.android.ApplicationContext;
import de.selbevia.amboss.android.R;
import de.selbevia.amboss.android.activities.AmbossActivity;
import de.selbevia.amboss.android.activities.MainActivity;
import de.selbevia.amboss.android.conn.ApiClient;
import de.selbevia.amboss.android.data.FavoritesTable;
import de.selbevia.amboss.android.data.User;
import de.selbevia.amboss.android.events.ArgumentsEvent;
import de.selbevia.amboss.android.session.AppSession;
import de.selbevia.amboss.android.util.StringUtils;
import de.selbevia.amboss.android.webview.ExternalLinkWebViewClient;
import de.selbevia.amboss.android.webview.FullscreenWebView;
import de.selbevia.amboss.android.webview.JavascriptBridge;
import de.selbevia.amboss.android.webview.LearningCardData;

import org.acra.ACRA;

import java.io.File;
import java.util.Arrays;
import java.util.Stack;

/**
 * Shows the card on top of cardStack in a web view. The stack is static, so every instance shares
 * it and it outlives each fragment.
 */
public class LearningCardFragment extends SherlockFragment implements TitleUpdatable {
	// Stack of opened learning cards, the top one is shown
	private static Stack<LearningCardData> cardStack = new Stack<LearningCardData>();

	private View rootView;
	private FullscreenWebView webView;
	private Menu optionsMenu;

	public final String logTag = LearningCardFragment.class.getSimpleName();

	/**
	 * Use this factory method to create a new instance of
	 * this fragment using the provided parameters.
	 * 
	 * @param arguments Arguments to set to the LearningCardFragment
	 * @return New Instance of LearningCardFragment
	 */
	public static LearningCardFragment newInstance(Object[] arguments) {
		LearningCardFragment fragment = new LearningCardFragment();
		
		if(arguments != null && arguments.length > 0) {
			// Every argument must be a String, or Arrays.copyOf throws ArrayStoreException. With
			// null or empty arguments no bundle is set.
			String[] realArguments = Arrays.copyOf(arguments, arguments.length, String[].class);
			
			Bundle args = new Bundle();
			args.putStringArray("arguments", realArguments);
			fragment.setArguments(args);
		}
		
		return fragment;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = null;
		String[] args = getArguments() != null ? getArguments().getStringArray("arguments") : null;

		if (args != null && args.length > 0) {
			LearningCardData newLearningCardData = new LearningCardData(getActivity());
			
			// Parse arguments from search results
			newLearningCardData.setParts(args);
			
			// A different card is pushed; for the card already on top only the subtitle is updated
			if(cardStack.isEmpty() ||
					!cardStack.peek().getCardId().equals(newLearningCardData.getCardId())) {
				
				// A footnote id is kept on the previous card and removed from the new one
				if(StringUtils.isNotEmpty(newLearningCardData.getFootnote())) {
					// With an empty stack the footnote is dropped instead of moved.
					if(!cardStack.isEmpty()) {
						cardStack.peek().setFootnote(newLearningCardData.getFootnote());
					}
					newLearningCardData.setFootnote(null);
				}
				
				// Pushed only when the id differs from the top, so reopening the current card
				// never grows the stack.
				cardStack.push(newLearningCardData);
			} else {
				// Set the subtitle
				cardStack.peek().setSubtitle(newLearningCardData.getSubtitle());
			}
		
			setHasOptionsMenu(true);

			webView = new FullscreenWebView(getActivity());
			webView.requestFocus(View.FOCUS_DOWN);
			// The bridge receives the card stack and is exposed to page JavaScript as "android".
			webView.addJavascriptInterface(new JavascriptBridge(cardStack), "android");
			webView.setWebViewClient(new ExternalLinkWebViewClient());
			WebSettings settings = webView.getSettings();
			settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
			// peek() inside cannot fail here, because a card was either pushed or already on top.
			loadLearningCard(); 
			this.rootView = webView.getLayout();
			rootView = this.rootView;
		}

		// Null when no arguments were given, so no view is shown.
		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onResume() {
		// Report to tracker
		ApplicationContext.getTracker().trackScreen("learningcard");
		
		// Rebuilds the menu so its icons and titles follow the current top card.
		getActivity().supportInvalidateOptionsMenu();
		this.updateTitle((AmbossActivity)getActivity());
		
		// Register for events
		if(!EventBus.getDefault().isRegistered(this)) {
			EventBus.getDefault().register(this);
		}
		
		// Clear the query of the activity's search view
		AmbossActivity mActivity = (AmbossActivity)getActivity();
		if(mActivity != null){
			// Expects the activity menu to hold action_search with a SearchView as its action
			// view, or the cast fails.
			MenuItem searchItem = mActivity.getOptionsMenu().findItem(R.id.action_search);
			SearchView searchView = (SearchView)searchItem.getActionView();
			searchView.setQuery("", false);
		}
		super.onResume();
	}

	@Override
	public void onPause() {
		// Unregister for events
		if(EventBus.getDefault().isRegistered(this)) {
			EventBus.getDefault().unregister(this);
		}
		
		super.onPause();
	}
	
	@Override
	public void onStop() {
		super.onStop();
		if (this.webView != null) {
			this.webView.stopLoading();
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onDetach() {
		super.onDetach();
	}

	@Override
	public void updateTitle(AmbossActivity activity) {
		// The title changes only when a card is open and its learning card is set; otherwise the
		// old title stays.
		if(!cardStack.empty() && cardStack.peek().getLearningCard() != null) {
			activity.setActionBarTitle(cardStack.peek().getLearningCard().getTitle());
		}
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// Cleared first so only the items of R.menu.webview remain.
		menu.clear();
		this.optionsMenu = menu;
		inflater.inflate(R.menu.webview, menu);

		MenuItem searchMenuItem = menu.findItem(R.id.action_search);
		// A new SearchView is built each time the menu is created, using the action bar's themed
		// context.
		SearchView searchView = new SearchView(getSherlockActivity().getSupportActionBar().getThemedContext());
		searchView.setIconifiedByDefault(true);
		searchView.setOnQueryTextFocusChangeListener(new SearchFocusListener(this,searchMenuItem));
		SearchManager searchManager = (SearchManager) getSherlockActivity().getSystemService(Context.SEARCH_SERVICE);
		SearchableInfo searchInfo = searchManager.getSearchableInfo(getSherlockActivity().getComponentName());
		searchView.setSearchableInfo(searchInfo);
		
		searchView.setQuery("", false);
		searchMenuItem.setActionView(searchView);
		// The collapse flag lets SearchFocusListener collapse the item when the search field loses
		// focus.
		searchMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
		
		// Favorite, section, highlight, font and orientation state are restored only while a card
		// is open.
		if(!cardStack.empty()) {
			FavoritesTable favTable = new FavoritesTable(getActivity());

			if (favTable != null) {
				if(favTable.isFavorite(AppSession.getInstance().getUser(), cardStack.peek().getCardId())) {
					menu.findItem(R.id.toggle_favorite).setIcon(R.drawable.ic_star_filled);
					menu.findItem(R.id.toggle_favorite).setTitle(R.string.lc_toolbar_toggle_favorite_off);
				} else {
					menu.findItem(R.id.toggle_favorite).setIcon(R.drawable.ic_star);
					menu.findItem(R.id.toggle_favorite).setTitle(R.string.lc_toolbar_toggle_favorite_on);
				}
			} else {
				ACRA.getErrorReporter().handleException(new RuntimeException("Could not get Favorites table. Should not happen"));
			}
			// Restore the sections icon from the saved state
			if(cardStack.peek().isSectionsCollapsed()) {
				// show opened sections icon
				menu.findItem(R.id.toggle_sections).setIcon(R.drawable.ic_sections);
				menu.findItem(R.id.toggle_sections).setTitle(R.string.lc_toolbar_toggle_section_on);
			} else {
				// show closed sections icon
				menu.findItem(R.id.toggle_sections).setIcon(R.drawable.ic_closed_sections);
				menu.findItem(R.id.toggle_sections).setTitle(R.string.lc_toolbar_toggle_section_off);
			}
			
			// If highlighting was on, before change the icon
			if(cardStack.peek().isHighlightingEnabled()) {
				// show highlighting icon off
				menu.findItem(R.id.toggle_highlighting).setIcon(R.drawable.ic_filledhighlighting);
				menu.findItem(R.id.toggle_highlighting).setTitle(R.string.lc_toolbar_highlighting_off);
			} else {
				// show highlighting icon on
				menu.findItem(R.id.toggle_highlighting).setIcon(R.drawable.ic_highlighting);
				menu.findItem(R.id.toggle_highlighting).setTitle(R.string.lc_toolbar_highlighting_on);				
			}

			// Keys in "pref_ns_lc" are read with the same defaults everywhere: font_size 16,
			// orientation_sensor true.
			SharedPreferences lcPrefs = MainActivity.getAppContext().getSharedPreferences("pref_ns_lc", Context.MODE_PRIVATE);
			
			// Change Font menu items according to current settings
			int fontSize = lcPrefs.getInt("font_size", 16);
			// Needs optionsMenu, which is assigned above; moving this before that assignment would
			// fail.
			updateFontSizeMenuItems(fontSize);
			// Restore the saved orientation setting and its menu title
			if(lcPrefs.getBoolean("orientation_sensor", true)){
				// title for switching the sensor off
				menu.findItem(R.id.toggle_orientation_sensor).setTitle(R.string.lc_toolbar_toggle_orientation_off);
				// follow the sensor
				getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
			} else {
				// title for switching the sensor on
				menu.findItem(R.id.toggle_orientation_sensor).setTitle(R.string.lc_toolbar_toggle_orientation_on);
				// lock orientation
				getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LOCKED);
			}
		}
		
		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean consumed = false;

		// Orientation works even with no card open; the other items need a card on the stack.
		if(item.getItemId() == R.id.toggle_orientation_sensor) {
			// Change the menu item (lock/unlock)
			SharedPreferences lcPrefs = MainActivity.getAppContext().getSharedPreferences("pref_ns_lc", Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = lcPrefs.edit();

			// The new value is the inverse of the stored one. With the default true, the first
			// toggle locks orientation.
			boolean changeToSensor = !lcPrefs.getBoolean("orientation_sensor", true);

			if(changeToSensor) {
				item.setTitle(R.string.lc_toolbar_toggle_orientation_off);
				getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
			} else {
				item.setTitle(R.string.lc_toolbar_toggle_orientation_on);
				getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LOCKED);
			}
			editor.putBoolean("orientation_sensor", changeToSensor);
			editor.commit();
			consumed = true;
		} else if(cardStack.isEmpty()) {
			consumed = super.onOptionsItemSelected(item);
		} else {
			switch (item.getItemId()) {
			// The current state is read from the item title, so titles set here and in
			// onCreateOptionsMenu must match these comparisons.
			case R.id.toggle_sections:
				// Toggle the sections and save the state on the card
				if (item.getTitle().equals(
						getString(R.string.lc_toolbar_toggle_section_off))) {
					webView.loadUrl("javascript:Amboss.LearningCard.closeAllSections();");
					item.setIcon(R.drawable.ic_sections);
					item.setTitle(R.string.lc_toolbar_toggle_section_on);
					cardStack.peek().setSectionsCollapsed(true);
				} else {
					webView.loadUrl("javascript:Amboss.LearningCard.openAllSections();");
					item.setIcon(R.drawable.ic_closed_sections);
					item.setTitle(R.string.lc_toolbar_toggle_section_off);
					cardStack.peek().setSectionsCollapsed(false);
				}
				consumed = true;
				break;

			case R.id.toggle_highlighting:
				// Change the menu item (filled to open and vice versa)
				if (item.getTitle().equals(
						getString(R.string.lc_toolbar_highlighting_off))) {
					webView.loadUrl("javascript:Amboss.LearningCard.highlight(false);");
					item.setIcon(R.drawable.ic_highlighting);
					item.setTitle(R.string.lc_toolbar_highlighting_on);
					cardStack.peek().setHighlightingEnabled(false);
				} else {
					webView.loadUrl("javascript:Amboss.LearningCard.highlight(true);");
					item.setIcon(R.drawable.ic_filledhighlighting);
					item.setTitle(R.string.lc_toolbar_highlighting_off);
					cardStack.peek().setHighlightingEnabled(true);
				}
				consumed = true;
				break;

			case R.id.toggle_favorite:
				// Change the menu item (filled to open and vice versa)
				FavoritesTable favTable = new FavoritesTable(getActivity());
				User user = AppSession.getInstance().getUser();
				
				if (item.getTitle().equals(
						getString(R.string.lc_toolbar_toggle_favorite_off))) {
					// Icon and title change only when the table operation reports success;
					// otherwise the item stays as it was.
					if(favTable.markDeleted(user, cardStack.peek().getLearningCard())) {
						item.setIcon(R.drawable.ic_star);
						item.setTitle(R.string.lc_toolbar_toggle_favorite_on);
					}
				} else {
					if(favTable.add(user, cardStack.peek().getLearningCard())) {
						item.setIcon(R.drawable.ic_star_filled);
						item.setTitle(R.string.lc_toolbar_toggle_favorite_off);
					}
				}
				consumed = true;
				break;

			case R.id.font_size_smaller: {
				// The font sizes are 12, 14, 16, 18, 20
				int newFontSize = adjustFontSize(-2);
				updateFontSizeMenuItems(newFontSize);
				consumed = true;
				break;
			}

			case R.id.font_size_bigger: {
				int newFontSize = adjustFontSize(+2);
				updateFontSizeMenuItems(newFontSize);
				consumed = true;
				break;
			}

			default:
				consumed = super.onOptionsItemSelected(item);
				break;
			}
		}

		return consumed;
	}

	// Adjust the saved font size by adjustment, kept in range of 12[min] to 20[max]
	// returns: new set font size
	private int adjustFontSize(int adjustment) {
		SharedPreferences lcPrefs = MainActivity
				.getAppContext()
				.getSharedPreferences("pref_ns_lc",
						Context.MODE_PRIVATE);
		int fontSize = lcPrefs.getInt("font_size", 16);
		// Starting at 16 and stepping by 2, sizes stay within 12, 14, 16, 18, 20. For example, 12
		// - 2 = 10 is raised to 12, and 20 + 2 = 22 is lowered to 20.
		fontSize += adjustment;

		// Clamp the font size to the allowed range
		if (fontSize < 20) {
			if(fontSize <= 12) {
				fontSize = 12;
			}
		} else {
			fontSize = 20;
		}

		// Persist new font size
		SharedPreferences.Editor editor = lcPrefs.edit();
		editor.putInt("font_size", fontSize);
		// Saved before the page is updated, so a later reload uses the new size.
		editor.commit();

		// Update font size directly in document
		webView.loadUrl("javascript:Amboss.LearningCard.setFontSize(" + fontSize
				+ ");");
		return fontSize;
	}

	// Update the Titles of the Smaller/Bigger Menu Items according to current
	// font size
	private void updateFontSizeMenuItems(int currentFontSize) {
		// Requires onCreateOptionsMenu to have run; optionsMenu is null before that.
		optionsMenu.findItem(R.id.font_size_smaller).setTitle(
				smallerFontTitle(currentFontSize));
		optionsMenu.findItem(R.id.font_size_bigger).setTitle(
				biggerFontTitle(currentFontSize));
	}

	// Get the title for the Smaller Font MenuItem
	private String smallerFontTitle(int fontSize) {
		String title = "";
		// Because in this Application fonts are of size 12,14,16,18,20 and not
		// 1,2,3,4,5 this code is a bit hacky
		int smallerSize = fontSize - 2;
		// For fontSize 16 the smaller size is 14, shown as (14 - 12) / 2 + 1 = 2. At 12 the title
		// says minimal.
		if (smallerSize < 12) // compare with the smallest size
		{
			// We can not decrease more than the smallest font
			title = "Schrift ist minimal";
		} else {
			// initialSize = 12
			smallerSize -= 12;
			// size of fonts now should be (0,2,4,6,8)
			smallerSize /= 2;
			// size of fonts now should be (0,1,2,3,4)
			// last step would be: +1 for every font of size
			smallerSize += 1;
			// Now create new title by internal string and number of font
			title = getResources().getString(
					R.string.lc_toolbar_smaller_font_size)
					+ " " + smallerSize;
		}
		return title;
	}

	// Get the title for the Bigger Font MenuItem
	private String biggerFontTitle(int fontSize) {
		String title = "";
		// Because in this Application fonts are of size 12,14,16,18,20 and not
		// 1,2,3,4,5 this code is a bit hacky
		int biggerSize = fontSize + 2;
		// For fontSize 16 the bigger size is 18, shown as (18 - 12) / 2 + 1 = 4. At 20 the title
		// says maximal.
		if (biggerSize > 20) // maximum comparison
		{
			// We can not increase more than the biggest font
			title = "Schrift ist maximal";
		} else {
			// initialSize = 12
			biggerSize -= 12;
			// size of fonts now should be (0,2,4,6,8)
			biggerSize /= 2;
			// size of fonts now should be (0,1,2,3,4)
			// last step would be: +1 for every font of size
			biggerSize += 1;
			// Now create new title by internal string and number of font
			title = getResources()
					.getString(R.string.lc_toolbar_bigger_font_size) + " "
					+ biggerSize;
		}
		return title;
	}

	/**
	 * Requires a non-empty cardStack, or peek() throws EmptyStackException. Only the top card is
	 * shown.
	 */
	public void loadLearningCard() {
		// Load the Learning Card string into Webview
		if (cardStack.peek().getLearningCard() == null) {
			Log.e(logTag, "Learning card is not set.");
		} else {
			
			// Update the action bar title
			updateTitle((AmbossActivity) getActivity());
			
			// Show a wait screen while the card is loaded
			ProgressDialog waitScreen = ProgressDialog.show(getActivity(),
					null,
					getString(R.string.waitscreen_title),
					true,
					true,
					null);

			// Any failure while loading is only logged, and the wait screen is closed in every
			// case.
			try {
				/*
				 * Report the opening of a learning card
				 */
				String category = ApiClient.isNetworkAvailable(MainActivity.getAppContext()) ? "online" : "offline";
				ApplicationContext.sendEvent("learningcard", category + "-open", cardStack.peek().getLearningCard().getTitle());
				
				// Get the saved font size
				SharedPreferences lcPrefs = MainActivity.getAppContext().getSharedPreferences("pref_ns_lc", Context.MODE_PRIVATE);
				int fontSize	= lcPrefs.getInt("font_size", 16);
			
				String fontsizeString = "javascript:Amboss.LearningCard.setFontSize(" + fontSize + ");";
				// The same size is also written inline into the body style, for example
				// font-size:16px for the default.
				webView.loadUrl(fontsizeString);
				
				// Wrap html data with necessary surrounding tags
				String cardHtml = "<body style=\"font-size:" + (fontSize) + "px;\">" +
						cardStack.peek().getHtmlContent() +
						"</body>";

				// Load into webview
				Log.i(logTag, "Display Learning Card in WebView");
				File dataDirectory = getActivity().getDir("amboss_data", Context.MODE_PRIVATE);
				String fileURLPrefix = "file://" + dataDirectory.getAbsolutePath() + "/";
				webView.loadDataWithBaseURL(fileURLPrefix, "<html><head></head>" +
						"<link rel=\"stylesheet\" type=\"text/css\" href=\"css/mobile.css\" /> <script type=\"text/javascript\" src=\"js/jquery.js\"></script>" +
						"<script type=\"text/javascript\" src=\"js/mobile.js\"></script>" +
						cardHtml + "</html>",
						"text/html",
						"UTF-8",
						null);
				getActivity().supportInvalidateOptionsMenu();
			} catch (Exception e) {
				Log.e(logTag, String.valueOf(e.getMessage()));
			} finally {
				waitScreen.cancel();
			}
		}
	}

	// Handle hardware back key
	public boolean handleBackKey(int keyCode) {
		switch(keyCode) {
			case KeyEvent.KEYCODE_BACK:
				// A shown custom view is hidden first. Only when none is shown is the top card
				// popped, one per key press.
				if(webView != null && webView.isCustomViewShown()) {
					webView.hideCustomView();
				} else if(!cardStack.empty()) {
					cardStack.pop();
				}
				break;
		}
		// The key is never consumed here
		return false;
	}

	// Encode a value for use inside a single-quoted JavaScript string literal
	private static String jsStringContent(String value) {
		StringBuilder sb = new StringBuilder(value.length());
		for (int i = 0; i < value.length(); i++) {
			char c = value.charAt(i);
			if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9')
					|| c == '-' || c == '_' || c == '.') {
				sb.append(c);
			} else {
				sb.append(String.format("\\u%04x", (int) c));
			}
		}
		return sb.toString();
	}

	/**
	 * Receives events only while registered, between onResume and onPause.
	 */
	public void onEventMainThread(ArgumentsEvent event) {
		switch (event.getCode()) {
			case 58:
				// Scrolls to the element named by the first argument; without arguments nothing
				// happens. A null first argument becomes the text "null".
				if (event.getArguments() != null && event.getArguments().length >= 1) {
					webView.loadUrl("javascript:Amboss.LearningCard.scrollToElement('"+jsStringContent(String.valueOf(event.getArguments()[0]))+"');");
				}
				break;
			// Reapplies the top card's section, scroll and highlight state to the page. Nothing
			// happens with an empty stack.
			case 52:
				// Sections
				if(cardStack.isEmpty() == false) {
					if(cardStack.peek().isSectionsCollapsed()) {
						// Close all sections
						webView.loadUrl("javascript:Amboss.LearningCard.closeAllSections();");
					} else {
						// Open all sections
						webView.loadUrl("javascript:Amboss.LearningCard.openAllSections();");
					}

					// Footnote, else subtitle
					if(StringUtils.isNotEmpty(cardStack.peek().getFootnote())) {
						// Scroll to footnote section
						webView.loadUrl("javascript:Amboss.LearningCard.scrollToElement('"+jsStringContent(cardStack.peek().getFootnote())+"');");
						// We have opened the footnote section - reset it as we do not want to reopen it until clicked again
						cardStack.peek().setFootnote(null);
					} else if(StringUtils.isNotEmpty(cardStack.peek().getSubtitle())) {
						// Scroll to subtitle
						webView.loadUrl("javascript:Amboss.LearningCard.scrollToElement('"+jsStringContent(cardStack.peek().getSubtitle())+"');");
					}

					// Highlighting
					webView.loadUrl("javascript:Amboss.LearningCard.highlight("+cardStack.peek().isHighlightingEnabled()+");");
				}
				break;
		}
	}
}
