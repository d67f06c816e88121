/*
 * Hosts the Unity player inside a native activity, passing lifecycle, key, touch and motion events
 * to it, and links the game to Google Play services, Facebook and Localytics analytics. The game
 * calls the public methods, and results return through UnityPlayer.UnitySendMessage to an object
 * named "CivGame", often as tab-separated records whose fields are joined by '#'. Google sign-in
 * is a chain: InitGooglePlayService builds and connects the static client, onConnected stores the
 * current person and starts getUsername, and SendPlayerInfo later pushes the stored ID, token and
 * nickname and starts the circles and achievements loads. Most of this state is static and shared
 * between those callbacks, and the init flag gates the public entry points that use the client.
 * Achievement titles become Play IDs through a table that ReadAchievementsTask reads from an XML
 * resource, started in onCreate and stored only when that task finishes.
 */
package com.lanbedor.civrev2;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NativeActivity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.content.res.Configuration;
import android.content.res.XmlResourceParser;
import android.graphics.PixelFormat;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Window;
import android.view.WindowManager;

import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.model.GraphUser;
import com.google.android.gms.appstate.AppStateManager;
import com.google.android.gms.auth.GoogleAuthException;
import com.google.android.gms.auth.GoogleAuthUtil;
import com.google.android.gms.auth.GooglePlayServicesAvailabilityException;
import com.google.android.gms.auth.UserRecoverableAuthException;
import com.google.android.gms.common.AccountPicker;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.GamesActivityResultCodes;
import com.google.android.gms.games.GamesStatusCodes;
import com.google.android.gms.games.achievement.Achievement;
import com.google.android.gms.games.achievement.AchievementBuffer;
import com.google.android.gms.games.achievement.Achievements;
import com.google.android.gms.plus.People;
import com.google.android.gms.plus.Plus;
import com.google.android.gms.plus.model.people.Person;
import com.google.android.gms.plus.model.people.PersonBuffer;
import com.localytics.android.LocalyticsAmpSession;
import com.unity3d.player.UnityPlayer;

import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.xmlpull.v1.XmlPullParserException;

/**
 * The same instance serves as the connection and failure listener given to the GoogleApiClient
 * builder, and as the callback for the visible-people load that SendPlayerInfo starts through
 * currentActivity.
 */
public class UnityPlayerNativeActivity extends NativeActivity implements
		GoogleApiClient.ConnectionCallbacks,
		GoogleApiClient.OnConnectionFailedListener,
		ResultCallback<People.LoadPeopleResult> {

	/**
	 * Created in onCreate and used as the content view, so every input forward and lifecycle
	 * forward below goes through it; it is null before onCreate.
	 */
	protected UnityPlayer mUnityPlayer;

	// / Google api
	public static GoogleApiClient mGoogleApiClient;
	/**
	 * Reset to false at the start of each InitGooglePlayService and set true only in the branch
	 * that builds a client and calls connect(). It means a connect was requested, not that it
	 * succeeded, so callers still test isConnected().
	 */
	private static boolean bIsGooglePlueInitOk = false;

	/**
	 * Profile values are filled by SetEmail, SetToken, SetNickName and SetPlayerID and read by
	 * SendPlayerInfo; an empty or null m_Email makes getUsername open the account picker.
	 */
	private static String m_Email = "";
	private static String m_Token = "";
	private static String m_NickName = "";
	private static String m_PlayerID = "";
	/**
	 * Holds the most recent people buffer from onResult; SendFriendsData reads its count to decide
	 * whether to send the friend list or an empty message.
	 */
	private static PersonBuffer m_personBuffer = null;
	
	// Bundles are used to communicate between Activities
	public static Bundle appActivities = new Bundle();

	/**
	 * Set to the newest instance in onCreate; the static methods ClearToken and SendPlayerInfo use
	 * it as their context and as the people-load callback.
	 */
	public static UnityPlayerNativeActivity currentActivity;

	private static String LOG_TAG = "UnityActivity";

	/**
	 * Default until onCreate replaces it with the package's versionName; it stays at this default
	 * if the package lookup throws.
	 */
	public static String versionName = "9.9.9";

	/**
	 * Parallel arrays filled by LoadAchievements: index i in both describes the same achievement.
	 * Each successful load replaces both arrays whole.
	 */
	private static String[] achivIDs = null;
	private static int[] achivSteps = null;

	/**
	 * requestWindowFeature must run before super.onCreate and before any content is set, because
	 * window features cannot be requested after the decor is created.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		// Stored first so that static helpers have a context as early as possible.
		currentActivity = this;

		// NativeActivity claims the window surface by default; passing null returns it to the
		// normal view hierarchy so the UnityPlayer view set below can draw.
		getWindow().takeSurface(null);
		setTheme(android.R.style.Theme_NoTitleBar_Fullscreen);
		// Selects a 16-bit surface format for the window.
		getWindow().setFormat(PixelFormat.RGB_565);

		mUnityPlayer = new UnityPlayer(this);
		// The setting defaults to true, so the full-screen flag is applied when the player
		// settings have no "hide_status_bar" entry.
		if (mUnityPlayer.getSettings().getBoolean("hide_status_bar", true))
			getWindow().setFlags(
					WindowManager.LayoutParams.FLAG_FULLSCREEN,
					WindowManager.LayoutParams.FLAG_FULLSCREEN);

		// Read achievement ids from the xml resource in the background
		new ReadAchievementsTask().execute("");

		// The player view must be the content view and hold focus so the key events below reach
		// it.
		setContentView(mUnityPlayer);
		mUnityPlayer.requestFocus();

		try {
			// GET_SIGNATURES fills info.signatures, which the loop below needs; versionName comes
			// from the same lookup.
			PackageInfo info = getPackageManager().getPackageInfo(
					getPackageName(), PackageManager.GET_SIGNATURES);
			versionName = info.versionName;

			Log.v(LOG_TAG, "PackageInfo.signatures: " + info.signatures.length);
			// Each signing certificate is hashed with SHA-1 ("SHA" names that digest) and logged
			// Base64-encoded under "KeyHash:", so the value can be copied from the log.
			for (Signature signature : info.signatures) {
				MessageDigest md = MessageDigest.getInstance("SHA");
				md.update(signature.toByteArray());
				Log.d("KeyHash:",
						Base64.encodeToString(md.digest(), Base64.DEFAULT));
			}
		} catch (PackageManager.NameNotFoundException e) {
			Log.v(LOG_TAG, "NameNotFoundException: " + e.getMessage());
		} catch (NoSuchAlgorithmException e) {
			Log.v(LOG_TAG, "NoSuchAlgorithmException: " + e.getMessage());
		}

		Log.v(LOG_TAG, "app id: " + getResources().getString(R.string.app_id));

		// The analytics session opens here and in onResume and closes in onPause; the tagEvent_A
		// and tagScreen methods need it to be non-null, so they work only after onCreate.
		localyticsSession = new LocalyticsAmpSession(getApplicationContext());

		localyticsSession.open(); // open the session
		localyticsSession.upload(); // upload any data
		Log.v(LocalyticsTag, "Create finished!");
	}

	/**
	 * There are three outcomes: Play services unusable (return quietly), device offline (optional
	 * dialog), or build and connect. Only the last sets the init flag. silent=true suppresses both
	 * user dialogs.
	 */
	public void InitGooglePlayService(Boolean silent) {
		Log.v("GoogleApiDebug", "InitGooglePlayService");
		bIsGooglePlueInitOk = false;

		if (!ChecktPlayServices(silent)) {
			Log.i("GoogleApiDebug", "Google play service not available.");
		} else if (isDeviceOnline() == false) {
			if (silent == false) {
				// The plain thread only posts back to the UI thread, so the dialog is built on the
				// UI thread even when this method is called from the game's thread.
				Thread thread = new Thread() {
					@Override
					public void run() {
						UnityPlayerNativeActivity.this.runOnUiThread(new Runnable() {
							public void run() {
								AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
										UnityPlayerNativeActivity.this);

								// Uses the Play services network-error string as the message with
								// an empty title; OK only dismisses, and nothing retries the init.
								alertDialogBuilder
										.setMessage(
												getResources()
														.getString(
																R.string.common_google_play_services_network_error_title))
										.setTitle("");
								alertDialogBuilder.setPositiveButton(
										android.R.string.ok,
										new DialogInterface.OnClickListener() {

											@Override
											public void onClick(
													DialogInterface dialog,
													int which) {
												dialog.dismiss();
											}
										});
								alertDialogBuilder.show();
							}
						});
					};
				};
				thread.start();
			}
			Log.i("GoogleApiDebug", "Network not available.");
		} else {
			// build api client
			GoogleApiClient.Builder b = new GoogleApiClient.Builder(this, this,
					this);
			// Requests the Plus, AppState and Games APIs with their matching scopes; the Plus
			// login scope is what lets onConnected read the current person and account name.
			b.addApi(Plus.API).addApi(AppStateManager.API).addApi(Games.API)
					.addScope(Plus.SCOPE_PLUS_LOGIN)
					.addScope(Games.SCOPE_GAMES)
					.addScope(AppStateManager.SCOPE_APP_STATE);

			// Each call builds a new client and replaces the static reference; any earlier client
			// is not disconnected here.
			mGoogleApiClient = b.build();

			if (mGoogleApiClient != null) {
				// connect
				mGoogleApiClient.connect();
			} else {
				Log.w("GoogleApiDebug", "GoogleApiClient not built.");
			}
			// Set even though connect() has only been requested; the connection result arrives
			// later in onConnected or onConnectionFailed.
			bIsGooglePlueInitOk = true;
		}
	}
	
	public static String GetVersionName(){
		return versionName;
	}

	///////// for unity
	
	public void InitGoogle() {
		// Silent init shows no Play services or network dialogs, so it suits an automatic start.
		InitGooglePlayService(true);
	}

	public void GoogleLogin() {
		Log.v("GoogleApiDebug", "GoogleLogin");
 
		// Short-circuit order matters: the client is read only when the flag is true. It re-inits
		// with dialogs when never initialised or when the client is idle; a connect already in
		// progress is left alone.
		if (bIsGooglePlueInitOk == false
				|| (!mGoogleApiClient.isConnected() && !mGoogleApiClient
						.isConnecting())) {
			InitGooglePlayService(false);
		}
	}

	/**
	 * Only disconnects; the stored email, token, nickname and player ID stay, so a later login
	 * reuses m_Email.
	 */
	public void GoogleLogout() {
		Log.v("GoogleApiDebug", "GoogleLogout");
		if (bIsGooglePlueInitOk) {
			if (mGoogleApiClient.isConnected()) {
				mGoogleApiClient.disconnect();
			}
		}
	}

	/**
	 * Request code for the achievements screen; onActivityResult has no branch for it, so its
	 * result only reaches the response-code logging switch.
	 */
	static final int REQUEST_ACHIEVEMENTS = 1003;
	private static final String SERVER_CLIENT_ID = "000000000000-placeholder.apps.googleusercontent.com";
	private static final String LOGIN_SCOPE = "https://www.googleapis.com/auth/plus.login";
	private static final String USERINFO_SCOPE = "https://www.googleapis.com/auth/userinfo.profile";
	private static final String CALENDAR_SCOPE = "https://www.googleapis.com/auth/calendar";
	private static final String EMAIL_SCOPE = "https://www.googleapis.com/auth/userinfo.email";
	public static final String CONTACTS_AUTHORITY = "com.android.contacts";
	private static final String GAME_SCOPE = "https://www.googleapis.com/auth/games";
	/**
	 * Space-separated list of five OAuth scopes, the separator GoogleAuthUtil expects.
	 */
	private static final String FINAL_SCOPE = LOGIN_SCOPE + " " + USERINFO_SCOPE
			+ " " + CALENDAR_SCOPE + " " + EMAIL_SCOPE + " " + GAME_SCOPE;

	/**
	 * Uses GoogleAuthUtil's "oauth2:server:client_id:<id>:api_scope:<scopes>" form, which requests
	 * a one-time code for the given server client instead of a plain access token.
	 */
	private final String SCOPES = "oauth2:server:client_id:"
			+ SERVER_CLIENT_ID + ":api_scope:" + FINAL_SCOPE;

	public void OpenAchievement() {
		Log.v("GoogleApiDebug", "OpenAchievement");

		// GoogleLogin may start a new connect. The achievements screen opens only once the client
		// is connected; while it is still connecting, nothing opens.
		GoogleLogin();
		
		// Checked after GoogleLogin returns; a connect that has only just started is not yet
		// connected, so this call opens nothing and the user must try again.
		if (bIsGooglePlueInitOk && mGoogleApiClient.isConnected()) {

			startActivityForResult(
					Games.Achievements.getAchievementsIntent(mGoogleApiClient),
					REQUEST_ACHIEVEMENTS);
		}
	}

	/**
	 * Returns false before any init, and otherwise the client's live connected state.
	 */
	public static boolean IsConnectGoogleService() {
		if (bIsGooglePlueInitOk) {

			return mGoogleApiClient.isConnected();
		} else {
			return false;
		}
	}
	
	/**
	 * Reports the init flag, which needs more than available services: it is true only after a
	 * client was built and a connect requested with the device online.
	 */
	public static boolean IsGooglePlayServiceAvailable(){
		return bIsGooglePlueInitOk;
	}
	
	protected void onStart() {
		super.onStart();
		Log.v(LOG_TAG, "onStart. ");
	};

	@Override
	protected void onStop() {
		super.onStop();
		Log.v(LOG_TAG, "onStop.");
	};

	/**
	 * Disconnects Google first, then quits the Unity player, and only then lets the base class
	 * destroy the activity.
	 */
	protected void onDestroy() {
		Log.v(LOG_TAG, "onDestroy.");

		if (bIsGooglePlueInitOk) {
			if (mGoogleApiClient.isConnected()) {
				mGoogleApiClient.disconnect();
			}
		}

		mUnityPlayer.quit();
		super.onDestroy();
	}

	// Pause Unity
	protected void onPause() {
		// The analytics session is closed and uploaded before Unity pauses; onResume reverses this
		// order: base class, Unity resume, then session open and upload.
		Log.v(LOG_TAG, "onPause.");
		localyticsSession.close(); // close the session
		localyticsSession.upload(); // upload data
		mUnityPlayer.pause();

		super.onPause();
	}

	// Resume Unity
	protected void onResume() {
		Log.v(LOG_TAG, "onResume.");
		super.onResume();

		mUnityPlayer.resume();

		localyticsSession.open(); // open the session
		localyticsSession.upload(); // upload data
	}

	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Forwarded so Unity can react to orientation or other configuration changes without the
		// activity being recreated.
		mUnityPlayer.configurationChanged(newConfig);
	}

	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);

		mUnityPlayer.windowFocusChanged(hasFocus);
	}

	public boolean dispatchKeyEvent(KeyEvent event) {
		// Only ACTION_MULTIPLE events, which carry repeated keys or a character string, go to
		// Unity here; other keys use normal dispatch and reach onKeyDown/onKeyUp, which also
		// inject them.
		if (event.getAction() == KeyEvent.ACTION_MULTIPLE)
			return mUnityPlayer.injectEvent(event);
		return super.dispatchKeyEvent(event);
	}

	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// Returns Unity's handled flag, so any key Unity handles, Back included, is consumed
		// instead of reaching the default activity handling.
		return mUnityPlayer.injectEvent(event);
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return mUnityPlayer.injectEvent(event);
	}

	public boolean onTouchEvent(MotionEvent event) {
		return mUnityPlayer.injectEvent(event);
	}

	public boolean onGenericMotionEvent(MotionEvent event) {
		return mUnityPlayer.injectEvent(event);
	}

	// google api
	static final int REQUEST_CODE_RESOLVE_ERR = 9000;
	/**
	 * Request codes that tell the onActivityResult branches apart; each must stay distinct from
	 * the others.
	 */
	static final int REQUEST_CODE_PICK_ACCOUNT = 1000;
	/**
	 * Kept as a field because the dialog runnable in ChecktPlayServices reads it later on the UI
	 * thread; it starts as SERVICE_MISSING until the first check.
	 */
	int checkGooglePlayServices = ConnectionResult.SERVICE_MISSING;
	static final int REQUEST_CODE_RECOVER_FROM_AUTH_ERROR = 1001;
	static final int REQUEST_CODE_RECOVER_FROM_PLAY_SERVICES_ERROR = 1002;
	static final int REQUEST_CODE_GOOGLE_PLAY_SERVICE_MISSING = 1122;

	/**
	 * Returns true only for SUCCESS. The three statuses the user can fix (missing, update
	 * required, disabled) also show the Play services error dialog unless silent; any other status
	 * returns false with no dialog.
	 */
	protected boolean ChecktPlayServices(Boolean silent) {

		checkGooglePlayServices = GooglePlayServicesUtil
				.isGooglePlayServicesAvailable(this);
		if (checkGooglePlayServices == ConnectionResult.SERVICE_MISSING
				|| checkGooglePlayServices == ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED
				|| checkGooglePlayServices == ConnectionResult.SERVICE_DISABLED) {
			if (silent == false) {
				Thread thread = new Thread() {
					@Override
					public void run() {
						UnityPlayerNativeActivity.this.runOnUiThread(new Runnable() {
							public void run() {
								GooglePlayServicesUtil
										.getErrorDialog(
												checkGooglePlayServices,
												UnityPlayerNativeActivity.this,
												REQUEST_CODE_GOOGLE_PLAY_SERVICE_MISSING)
										.show();
							}
						});
					};
				};
				thread.start();
			}

			return false;
		} else if (checkGooglePlayServices == ConnectionResult.SUCCESS) {
			return true;
		} else {
			return false;
		}
	}

	@Override
	public void onConnectionFailed(ConnectionResult result) {
		Log.i("GoogleApiDebug", "onConnectionFailed: result"
				+ result.getErrorCode() + " | " + result.toString());

		// Only failures with a resolution are acted on; its result returns to onActivityResult
		// with REQUEST_CODE_RESOLVE_ERR, which reconnects on RESULT_OK. A failure without a
		// resolution is only logged and never retried.
		if (result.hasResolution()) {

			try {
				Log.v("GoogleApiDebug", "startResolutionForResult:"
						+ REQUEST_CODE_RESOLVE_ERR);
				// This starts the platform's resolution UI, such as sign-in or account choice, on
				// top of this activity.
				result.startResolutionForResult(this, REQUEST_CODE_RESOLVE_ERR);
			} catch (IntentSender.SendIntentException e) {
				// There was an error with the resolution intent. Try again.
				Log.v("GoogleApiDebug", "onConnectionFailed | connect()");
				// If the resolution intent cannot be sent, the client reconnects directly, which
				// can fail again and come back here.
				mGoogleApiClient.connect();
			}
		}

	}

	@Override
	public void onConnected(Bundle arg0) {
		Log.v("GoogleApiDebug", "User is connected!");
		// The person is read first, so the nickname and ID are stored before getUsername starts
		// the background task.
		GetCurrentPerson();

		getUsername();
	}

	protected void onActivityResult(int requestCode, int responseCode,
			Intent intent) {
		Log.v("GoogleApiDebug", "onActivityResult: requestCode: "
				+ requestCode + " |" + "responseCode: " + responseCode + " |"
				+ "intent: " + intent);

		// The Facebook login's result goes to the Facebook session. Every other result goes to the
		// Google reconnect, account-pick and auth-retry branches below.
		if (Session.getActiveSession() != null
				&& requestCode == Session.DEFAULT_AUTHORIZE_ACTIVITY_CODE) {
			Log.i("FacebookLogin", "Call ActivityResult");
			super.onActivityResult(requestCode, responseCode, intent);
			Session.getActiveSession().onActivityResult(this, requestCode,
					responseCode, intent);
		} else {
			// This switch only logs, apart from RESULT_RECONNECT_REQUIRED, which disconnects;
			// RESULT_OK and RESULT_CANCELED are not Games codes and fall to the default log line.
			switch (responseCode) {
			case GamesActivityResultCodes.RESULT_RECONNECT_REQUIRED:
				Log.v("GoogleApiDebug",
						"Result code sent back to the calling Activity when a reconnect is required.");
				GoogleLogout();
				break;

			case GamesActivityResultCodes.RESULT_SIGN_IN_FAILED:
				Log.v("GoogleApiDebug",
						"Result code sent back to the calling Activity when signing in fails.");
				break;

			case GamesActivityResultCodes.RESULT_LICENSE_FAILED:
				Log.v("GoogleApiDebug",
						"Result code sent back to the calling Activity when the game is not licensed to the user.");
				break;
			case GamesActivityResultCodes.RESULT_APP_MISCONFIGURED:
				Log.v("GoogleApiDebug",
						"Result code sent back to the calling Activity when the game is not properly configured to access the Games service.");
				break;

			case GamesActivityResultCodes.RESULT_LEFT_ROOM:
				Log.v("GoogleApiDebug",
						"Result code sent back to the calling Activity when the user explicitly chose to leave the room from the real-time multiplayer waiting room screen.");
				break;

			case GamesActivityResultCodes.RESULT_NETWORK_FAILURE:
				Log.v("GoogleApiDebug",
						"Result code sent back to the calling Activity when the server request resulted in a network error.");
				break;
			case GamesActivityResultCodes.RESULT_SEND_REQUEST_FAILED:
				Log.v("GoogleApiDebug",
						"Result code sent back to the calling Activity when sending a request from the send request screen failed.");
				break;
			case GamesActivityResultCodes.RESULT_INVALID_ROOM:
				Log.v("GoogleApiDebug",
						"Result code send back to the calling Activity when a RealTimeWaitingRoom cannot be displayed because the room does not exist.");
				break;
			default:
				Log.v("GoogleApiDebug", "Unknow.");
				break;
			}

			// After the logging, the request code picks the action: a successful resolution
			// reconnects, an account pick always goes to GetToken (which checks the response
			// itself), and the two recovery codes retry only on RESULT_OK.
			if (requestCode == REQUEST_CODE_RESOLVE_ERR
					&& responseCode == RESULT_OK) {
				Log.v("GoogleApiDebug", " onActivityResult | connect().");
				mGoogleApiClient.connect();

			} else if (requestCode == REQUEST_CODE_PICK_ACCOUNT) {
				// This is called after the user selects their account

				GetToken(responseCode, intent);
			} else if ((requestCode == REQUEST_CODE_RECOVER_FROM_AUTH_ERROR || requestCode == REQUEST_CODE_RECOVER_FROM_PLAY_SERVICES_ERROR)
					&& responseCode == RESULT_OK) {
				// This is called after the user allows the request
				// for access to their account; retry the token request.
				handleAuthorizeResult(responseCode, intent);
			}
		}

	}

	@Override
	public void onConnectionSuspended(int cause) {
		Log.v("GoogleApiDebug", "onConnectionSuspended cause: " + cause);
		// Reconnects at once on any suspension cause, with no delay and no limit on retries.
		mGoogleApiClient.connect();
	}

	public void show(String msg) {
		Log.v("GoogleApiDebug", "show: " + msg);
	}

	/**
	 * The picked account's name comes from the "authAccount" extra, the key the account picker
	 * uses for the account name; a null intent keeps the old m_Email and still calls getUsername.
	 */
	private void GetToken(int responseCode, Intent intent) {
		// This is called after the user selects their account
		if (responseCode == RESULT_OK) {
			// Remember the picked account name
			if (intent != null) {
				SetEmail(intent.getStringExtra("authAccount"));
				Log.v("GoogleApiDebug", "mEmail:" + m_Email);
			}

			getUsername();
		} else if (responseCode == RESULT_CANCELED) {
			// The account picker dialog closed without selecting an account.
			Log.v("GoogleApiDebug", "You must pick an account.");
		}
	}

	// Get Token, then do action in it.
	private AbstractGetNameTask getTask(UnityPlayerNativeActivity activity,
			String email, String scope) {
		// Builds a fresh task on every call, because an AsyncTask instance can be executed only
		// once.
		return new GetNameInBackgroundWithSync(activity, email, scope);
	}

	private void getUsername() {
		// The connected client's account name is used when it has one. Otherwise an account picked
		// before stays. With neither, the picker runs, and its result returns through
		// onActivityResult to GetToken.
		String accountName = mGoogleApiClient.isConnected() ? Plus.AccountApi
				.getAccountName(mGoogleApiClient) : null;
		// A connected client's account name overwrites any email picked earlier.
		if (accountName != null) {
			m_Email = accountName;
		}
		if (m_Email == null || m_Email.length() == 0) {
			pickUserAccount();
		} else {
			Log.v("GoogleApiDebug", "m_Email: " + m_Email);
			// When offline the request is only logged and not retried; a later onConnected or
			// account pick triggers it again.
			if (isDeviceOnline()) {
				getTask(this, m_Email, SCOPES).execute();
			} else {
				Log.i("GoogleApiDebug", "No network connection available.");
			}
		}
	}

	private void pickUserAccount() {
		Log.v("GoogleApiDebug", "pickUserAccount.");
		// Limits the picker to Google accounts. With alwaysPromptForAccount false, a device
		// holding a single Google account may get that account back without a prompt.
		String[] accountTypes = new String[] { "com.google" };
		Intent intent = AccountPicker.newChooseAccountIntent(null, null,
				accountTypes, false, null, null, null, null);
		startActivityForResult(intent, REQUEST_CODE_PICK_ACCOUNT);
	}

	private boolean isDeviceOnline() {
		ConnectivityManager connMgr = (ConnectivityManager) getSystemService(Activity.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
		// True only when an active network exists and reports connected; this says nothing about
		// whether any server can be reached.
		return (networkInfo != null && networkInfo.isConnected());
	}

	// ////// Google Token
	private void handleAuthorizeResult(int resultCode, Intent data) {
		// A null intent stops here before the result code is checked, so even RESULT_OK without
		// data does not retry.
		if (data == null) {
			Log.w("GoogleApiDebug", "Unknown error!");
			return;
		}
		if (resultCode == RESULT_OK) {
			Log.v("GoogleApiDebug", "Retrying");
			// The retry reuses the stored m_Email and the same SCOPES with a new task.
			getTask(this, m_Email, SCOPES).execute();
			return;
		}
		if (resultCode == RESULT_CANCELED) {
			Log.v("GoogleApiDebug", "User rejected authorization.");
			return;
		}
		Log.w("GoogleApiDebug", "Unknown error");
	}

	// / User Information
	public void handleException(final Exception e) {
		// Only these two recoverable exception kinds get UI; any other exception is ignored here
		// without a log.
		if (e instanceof GooglePlayServicesAvailabilityException) {
			Log.v("GoogleApiDebug", "handleException: " + e.getMessage());
			// The Google Play services APK is old, disabled, or not present.
			// Show a dialog created by Google Play services that allows
			// the user to update the APK
			int statusCode = ((GooglePlayServicesAvailabilityException) e)
					.getConnectionStatusCode();
			// The dialog uses the recovery request code, so its result reaches the retry branch of
			// onActivityResult.
			Dialog dialog = GooglePlayServicesUtil.getErrorDialog(statusCode,
					this, REQUEST_CODE_RECOVER_FROM_PLAY_SERVICES_ERROR);
			dialog.show();
		} else if (e instanceof UserRecoverableAuthException) {
			// Unable to authenticate, such as when the user has not yet granted
			// the app access to the account, but the user can fix this.
			// Forward the user to an activity in Google Play services.
			Log.v("GoogleApiDebug", "handleException: " + e.getMessage());
			Intent intent = ((UserRecoverableAuthException) e).getIntent();
			// Both kinds use REQUEST_CODE_RECOVER_FROM_PLAY_SERVICES_ERROR; onActivityResult
			// treats both recovery codes alike, so either code retries the token request.
			startActivityForResult(intent,
					REQUEST_CODE_RECOVER_FROM_PLAY_SERVICES_ERROR);
		}
	}

	// / Get people data
	public GoogleFriendData[] m_friendList;

	@Override
	public void onResult(People.LoadPeopleResult peopleData) {
		Log.v("GoogleApiDebug",
				"LoadPeopleResult onResult: " + peopleData.getStatus());
		// On success each visible person's ID and display name are copied into m_friendList and
		// sent. The buffer is closed in the finally block only after SendFriendsData runs, so that
		// call still sees the open buffer's count.
		if (peopleData.getStatus().getStatusCode() == CommonStatusCodes.SUCCESS) {
			m_personBuffer = peopleData.getPersonBuffer();
			try {
				int count = m_personBuffer.getCount();

				// With a count of zero no new array is made and m_friendList keeps any earlier
				// value; SendFriendsData then sees a zero count and sends an empty message.
				if (count > 0) {
					m_friendList = new GoogleFriendData[count];
					Log.v("GoogleApiDebug", "m_friendList.length: "
							+ m_friendList.length);
				}
				Log.v("GoogleApiDebug", "People count: " + count);
				for (int i = 0; i < count; i++) {
					Log.v("GoogleApiDebug",
							"Display name: "
									+ m_personBuffer.get(i).getDisplayName());
					if (i < m_friendList.length) {
						m_friendList[i] = new GoogleFriendData();
						m_friendList[i].playerID = m_personBuffer
								.get(i).getId();
						m_friendList[i].googleNickName = m_personBuffer
								.get(i).getDisplayName();
						// The Google list has no Facebook data, so this field is always empty in
						// what SendFriendsData sends.
						m_friendList[i].facebookNickName = "";
					} else {
						Log.v("GoogleApiDebug",
								"LoadPeopleResult onResult: "
										+ peopleData.getStatus());
					}
				}

				SendFriendsData();
			} finally {
				m_personBuffer.close();
			}
		} else {
			Log.i("GoogleApiDebug", "Error requesting visible circles: "
					+ peopleData.getStatus());
		}

		Log.v("GoogleApiDebug", "People end");
	}

	/***
	 * Store the display name and id of the signed-in G+ user.
	 */
	private void GetCurrentPerson() {
		Log.v("GoogleApiDebug", "GetCurrentPerson");

		// The call returns null when no profile is available, for example when the Plus login
		// scope was not granted; the earlier nickname and ID then stay as they were.
		if (Plus.PeopleApi.getCurrentPerson(mGoogleApiClient) != null) {
			Person currentPerson = Plus.PeopleApi
					.getCurrentPerson(mGoogleApiClient);

			SetNickName(currentPerson.getDisplayName());
			SetPlayerID(currentPerson.getId());
			Log.v("GoogleApiDebug", "getId: " + currentPerson.getId());
			Log.v("GoogleApiDebug",
					"getDisplayName: " + currentPerson.getDisplayName());
		} else {
			Log.w("GoogleApiDebug", "GetCurrentPerson failed.");
		}
	}

	public static void ClearToken(String token) {
		try {
			Log.v("GoogleApiDebug", "ClearToken");
			// Removes the token from GoogleAuthUtil's local cache so the next request fetches a
			// fresh one. This may block on I/O, and every failure is only logged.
			GoogleAuthUtil.clearToken(currentActivity, token);
		} catch (GooglePlayServicesAvailabilityException playEx) {
			Log.w("GoogleApiDebug", "ClearToken - GooglePlayServicesAvailabilityException: " + playEx.getMessage());
		} catch (GoogleAuthException authEx) {
			Log.w("GoogleApiDebug", "ClearToken - GoogleAuthException: " + authEx.getMessage());
		} catch (IOException ioEx) {
			Log.w("GoogleApiDebug", "ClearToken - IOException: " + ioEx.getMessage());
		}
	}

	public static void SetNickName(String nickName) {
		m_NickName = nickName;
	}

	/**
	 * The string is kept in m_Token for SendPlayerInfo, while the cached copy is cleared at once,
	 * so each token request gets a new value.
	 */
	public static void SetToken(String token) {
		m_Token = token;

		ClearToken(m_Token);
	}

	public static void SetPlayerID(String ID) {
		m_PlayerID = ID;
	}

	public static void SetEmail(String email) {
		m_Email = email;
	}

	/**
	 * The three values are sent before SendPlayerInfoToServer, so the game has all of them when
	 * asked to send them on. The people and achievement loads then run asynchronously and report
	 * through separate messages.
	 */
	public static void SendPlayerInfo() {
		if (bIsGooglePlueInitOk) {
			Log.v("GoogleApiDebug", "----------- SendPlayerInfo Begin ------------");
			UnityPlayer.UnitySendMessage("CivGame", "SetPlayerID", m_PlayerID);
			UnityPlayer.UnitySendMessage("CivGame", "SetToken", m_Token);
			UnityPlayer.UnitySendMessage("CivGame", "SetNickName", m_NickName);
			UnityPlayer.UnitySendMessage("CivGame", "SendPlayerInfoToServer",
					"");
					// currentActivity's onResult receives the visible people and sends them as
					// OnFriendsData.
					Plus.PeopleApi
							.loadVisible(mGoogleApiClient, null)
							.setResultCallback(currentActivity);
	
					// LoadAchievements blocks on await for up to ten seconds, which is not allowed
					// on the main thread, so it gets its own thread.
					new Thread() {
					@Override
					public void run() {
						LoadAchievements(true);
					};}.start();
					Log.v("GoogleApiDebug", "----------- SendPlayerInfo End ------------");
		} else {
			Log.w("GoogleApiDebug", "Init failed. can not SendPlayerInfo");
		}

	}

	/**
	 * Checks that each title converts to a key in the achievements table and logs each as found or
	 * missing. The array alternates title and description, so the loop steps by two and reads only
	 * titles.
	 */
	void TestAchievementNameConversion() {
		// Achievement titles, each followed by its description
		String[] names = {
				"Command then Conquer",                        "Conquer 100 Cities",
				"Aye Captain",                                 "Accumulatively 100 Warriors built",
				"Have Fun Storming the Castle",                "Win a Domination Victory",
				"Maiden Voyage",                               "Build your first Aircraft Carrier",
				"Landing Approved",                            "Refuel your first air unit at an Aircraft Carrier",
				"Kamikaze Attack",                             "Attack and kill an Enemy Unit using a damaged Japanese Unit with only 1 HP remaining",
				"Whack a Mole",                                "Find and kill an enemy Spy with your own Spy",
				"Here Ends the Noble Savage",                  "Raze 100 Barbarian camps",
				"Armed and Dangerous",                         "Earn a unit upgrade in combat",
				"Attention!",                                  "Build your first unit",
				"More men, More power",                        "Form your first army",
				"First Blood",                                 "Win your first battle",
				"Surf and Turf",                               "Win a battle utilizing naval support",
				"The Will to Win",                             "Win 20 battles with one unit",
				"Bloodthirsty",                                "Start a war with another civilization",
				"Invader",                                     "Take over an enemy City",
				"The Will to Power",                           "Take over the capital of another civilization",
				"Espionage",                                   "Infiltrate an enemy City with a Spy",
				"Fall Out",                                    "Use a Nuclear Missile",
				"The Banker's Hour",                           "Gain 1,000,000 Gold",
				"The Great Leap",                              "Rush 100 times",
				"A Penny Saved is a Penny Earned",             "Win an Economic Victory",
				"The Root of All Evil",                        "Develop a City to produce 200 gold per turn",
				"Silk Road",                                   "Obtain gold with a Caravan",
				"What is the City but the People",             "Grow a City to size 20",
				"Science Maniac",                              "Fully explore the Tech Tree",
				"You won the Space Race",                      "Launch Spaceship before 1960's",
				"Ideas Control the World",                     "Win a Science Victory",
				"Organized Knowledge",                         "Develop a City to produce 200 science per turn",
				"Lesson 1",                                    "Research your first technology",
				"Purchasing Secrets",                          "Buy a technology from another civilization",
				"Arms Dealer",                                 "Sell a technology to another civilization",
				"Cultural Revolution",                         "Use cultural influence to flip 100 Cities into your control",
				"Head Hunter",                                 "Kidnap 20 Great People",
				"A Revelation of Man",                         "Win a Culture Victory",
				"Good Afternoon, Doctor Jones.",               "Discover an ancient artifact",
				"Marco Polo",                                  "Be the first to explore and uncover 1000 tiles",
				"All Roads Lead to Rome",                      "Build roads connecting 6 Cities to Rome playing with the Roman Civilization",
				"The Power of Great People",                   "Use a Great Person's ability",
				"Great Leaders",                               "Achieve all victory types with all Civilizations",
				"Hasty Manner",                                "Achieve any victory type before 1500 AD",
				"The Taste of Failure",                        "First game lost",
				"Hall of Fame",                                "Have all Great People appear",
				"Power of Juche Ideology",                     "Win with only one City on at least King difficulty",
				"You are a Mayor",                             "Settle your first City",
				"A Knight Without Fear or Blame",              "Win a Culture Victory as the Arabs, with the Hanging Garderns wonder",
				"Flower and Song",                             "Win a Culture Victory as the Aztecs, with the Cristo Redentor wonder",
				"Let a Hundred Flowers Bloom",                 "Win a Culture Victory as The Chinese, with the Great Wall wonder",
				"I Will Not Be Triumphed",                     "Win a Culture Victory as The Egyptians, with the Great Pyramid wonder",
				"One Mistress and No Master",                  "Win an Economy Victory as The English, with the East India Company wonder",
				"Imagination Rules the World",                 "Win a Culture Victory as The French, with the Eiffel Tower wonder",
				"Blood and Iron",                              "Win a Domination Victory as The Germans, with the Military-Industrial Complex wonder",
				"A Short Life of Glory",                       "Win a Culture Victory as The Greeks, with the Colossus of Rhodes wonder",
				"An Indomitable Will",                         "Win a Culture Victory as The Indians, with the Taj Mahal wonder",
				"Victory Over Lesser Men",                     "Win a Domination Victory as The Japanese, with the Himeji Samurai Castle wonder",
				"All Others Must Fail",                        "Win a Domination Victory as The Mongolians, with the Great Wall wonder",
				"Veni Vidi Vici",                              "Win a Culture Victory as The Romans, with the Leonardo's Workshop wonder",
				"Fair and Softly Goes Far",                    "Win a Culture Victory as The Spanish, with the Lighthouse of Alexandria wonder",
				"We the People",                               "Win a Science Victory as The Americans, with the SETI wonder",
				"This World is a Harsh Place",                 "Win a Culture Victory as the The Zulus, with the University of Sankore wonder",
				"Revolution",                                  "Change Governments",
				"Civilopedia Collector's Edition",             "Collect All Pieces of Civilopedia Artwork",
				"So It Begins",                                "Collect 1 Piece of Civilopedia Artwork",
				"Credits to You!",                             "View the Credits from start to finish",
				"Civilopedia 1st Edition",                     "Collect 10 Pieces of Civilopedia Artwork",
				"Civilopedia 2nd Edition",                     "Collect 20 Pieces of Civilopedia Artwork",
				"Civilopedia 3rd Edition",                     "Collect 30 Pieces of Civilopedia Artwork",
				"A Great Wind is Blowing",                     "Win a Domination Victory as The Russians, with the Manhattan Project wonder",
				"Comintern",                                   "Adapt a Communist government with Lenin as leader",
				"Trotsky or Stalin",                           "Lose a game with Lenin as leader",
				"Full Steam Ahead",                            "Earn Gold by trade with a Super Tanker",
				"Style of Gangnam",                            "Win a Science Victory as The Koreans, with the Highspeed Broadband wonder"
		};

		for (int i = 0; i < names.length; i += 2) {
			// Lowercase, spaces to underscores, then remove commas, '!' and apostrophes. Example:
			// "The Banker's Hour" becomes "achievement_the_bankers_hour"; "Attention!" becomes
			// "achievement_attention". A trailing period is kept, so "Good Afternoon, Doctor
			// Jones." becomes "achievement_good_afternoon_doctor_jones.".
			String googleName = "achievement_"
					+ names[i].toLowerCase().replace(' ', '_')
							.replaceAll("[,!']", "");

			if (achievements.containsKey(googleName)) {
				String googleId = achievements.get(googleName);
				Log.v("GoogleApiDebug", "Achievement found: " + names[i]
						+ " -> " + googleName + " -> " + googleId);
			} else {
				Log.w("GoogleApiDebug", "Achievement not found: " + names[i]
						+ " -> " + googleName);
			}
		}
	}
	
	/**
	 * id is the game's achievement title, converted the same way as in
	 * TestAchievementNameConversion: "First Blood" becomes "achievement_first_blood", which is
	 * looked up in the XML table to get the Play ID.
	 */
	public void UnlockAchievements(String id) {
		String googleName = "achievement_"
				+ id.toLowerCase().replace(' ', '_').replaceAll("[,!']", "");

		Log.v("GoogleApiDebug", "UnlockAchievements: " + id + " -> "
				+ googleName);
		if (bIsGooglePlueInitOk) {
			if (achievements.containsKey(googleName)) {
				String googleId = achievements.get(googleName);
				// Fire-and-forget: the unlock result is not observed, and an unlock requested
				// while disconnected is not queued here.
				Games.Achievements.unlock(mGoogleApiClient, googleId);
				Log.v("GoogleApiDebug", "Games.Achievements.unlock: "
						+ googleId);
			} else {
				Log.w("GoogleApiDebug", "Achievement not found: " + id);
			}
		} else {
			Log.w("GoogleApiDebug", "Init failed. can not UnlockAchievements");
		}
	}

	public static void LoadAchievements(boolean isForce) {
		// Rebuilt on each call: keys are Play achievement IDs as getAchievementId returns them,
		// values are the game's own identifiers. An ID missing from this map gives a null entry,
		// which appears as the text "null" in the message.
		final Map achivMap = new HashMap();
		achivMap.put("CgkInpLkw_cHEAIQAg", "com.2k.civrev2.command");
		achivMap.put("CgkInpLkw_cHEAIQAw", "com.2k.civrev2.aye");
		achivMap.put("CgkInpLkw_cHEAIQBA", "com.2k.civrev2.storming");
		achivMap.put("CgkInpLkw_cHEAIQBQ", "com.2k.civrev2.maiden");
		achivMap.put("CgkInpLkw_cHEAIQBg", "com.2k.civrev2.landing");
		achivMap.put("CgkInpLkw_cHEAIQCQ", "com.2k.civrev2.kamikaze");
		achivMap.put("CgkInpLkw_cHEAIQCg", "com.2k.civrev2.whack");
		achivMap.put("CgkInpLkw_cHEAIQCw", "com.2k.civrev2.savage");
		achivMap.put("CgkInpLkw_cHEAIQDA", "com.2k.civrev2.armed");
		achivMap.put("CgkInpLkw_cHEAIQDQ", "com.2k.civrev2.attention");
		achivMap.put("CgkInpLkw_cHEAIQDg", "com.2k.civrev2.moremen");
		achivMap.put("CgkInpLkw_cHEAIQDw", "com.2k.civrev2.firstblood");
		achivMap.put("CgkInpLkw_cHEAIQEA", "com.2k.civrev2.surfturf");
		achivMap.put("CgkInpLkw_cHEAIQEQ", "com.2k.civrev2.willtowin");
		achivMap.put("CgkInpLkw_cHEAIQEg", "com.2k.civrev2.bloodthirsty");
		achivMap.put("CgkInpLkw_cHEAIQEw", "com.2k.civrev2.invader");
		achivMap.put("CgkInpLkw_cHEAIQFA", "com.2k.civrev2.willtopower");
		achivMap.put("CgkInpLkw_cHEAIQFQ", "com.2k.civrev2.espionage");
		achivMap.put("CgkInpLkw_cHEAIQFg", "com.2k.civrev2.fallout");
		achivMap.put("CgkInpLkw_cHEAIQFw", "com.2k.civrev2.bankershour");
		achivMap.put("CgkInpLkw_cHEAIQGA", "com.2k.civrev2.greatleap");
		achivMap.put("CgkInpLkw_cHEAIQGQ", "com.2k.civrev2.pennysaved");
		achivMap.put("CgkInpLkw_cHEAIQGg", "com.2k.civrev2.rootevil");
		achivMap.put("CgkInpLkw_cHEAIQGw", "com.2k.civrev2.silkroad");
		achivMap.put("CgkInpLkw_cHEAIQHA", "com.2k.civrev2.citypeople");
		achivMap.put("CgkInpLkw_cHEAIQHQ", "com.2k.civrev2.sciencemaniac");
		achivMap.put("CgkInpLkw_cHEAIQHg", "com.2k.civrev2.spacerace");
		achivMap.put("CgkInpLkw_cHEAIQHw", "com.2k.civrev2.ideas");
		achivMap.put("CgkInpLkw_cHEAIQIA", "com.2k.civrev2.organizedknowledge");
		achivMap.put("CgkInpLkw_cHEAIQIQ", "com.2k.civrev2.lesson1");
		achivMap.put("CgkInpLkw_cHEAIQIg", "com.2k.civrev2.purchasingsecrets");
		achivMap.put("CgkInpLkw_cHEAIQIw", "com.2k.civrev2.armsdealer");
		achivMap.put("CgkInpLkw_cHEAIQJA", "com.2k.civrev2.culturalrevolution");
		achivMap.put("CgkInpLkw_cHEAIQJQ", "com.2k.civrev2.headhunter");
		achivMap.put("CgkInpLkw_cHEAIQJg", "com.2k.civrev2.revelation");
		achivMap.put("CgkInpLkw_cHEAIQJw", "com.2k.civrev2.drjones");
		achivMap.put("CgkInpLkw_cHEAIQKA", "com.2k.civrev2.marcopolo");
		achivMap.put("CgkInpLkw_cHEAIQKQ", "com.2k.civrev2.roadstorome");
		achivMap.put("CgkInpLkw_cHEAIQKg", "com.2k.civrev2.powerpeople");
		achivMap.put("CgkInpLkw_cHEAIQKw", "com.2k.civrev2.greatleaders");
		achivMap.put("CgkInpLkw_cHEAIQLA", "com.2k.civrev2.hastymanner");
		achivMap.put("CgkInpLkw_cHEAIQLQ", "com.2k.civrev2.tasteoffailure");
		achivMap.put("CgkInpLkw_cHEAIQLg", "com.2k.civrev2.halloffame");
		achivMap.put("CgkInpLkw_cHEAIQLw", "com.2k.civrev2.powerofjuche");
		achivMap.put("CgkInpLkw_cHEAIQMA", "com.2k.civrev2.mayor");
		achivMap.put("CgkInpLkw_cHEAIQMQ", "com.2k.civrev2.knight");
		achivMap.put("CgkInpLkw_cHEAIQMg", "com.2k.civrev2.flowersong");
		achivMap.put("CgkInpLkw_cHEAIQMw", "com.2k.civrev2.hundredflowers");
		achivMap.put("CgkInpLkw_cHEAIQNA", "com.2k.civrev2.nottriumphed");
		achivMap.put("CgkInpLkw_cHEAIQNQ", "com.2k.civrev2.onemistress");
		achivMap.put("CgkInpLkw_cHEAIQNg", "com.2k.civrev2.imaginationrules");
		achivMap.put("CgkInpLkw_cHEAIQNw", "com.2k.civrev2.bloodiron");
		achivMap.put("CgkInpLkw_cHEAIQOA", "com.2k.civrev2.shortlife");
		achivMap.put("CgkInpLkw_cHEAIQOQ", "com.2k.civrev2.indomitablewill");
		achivMap.put("CgkInpLkw_cHEAIQOg", "com.2k.civrev2.victoryoverlesser");
		achivMap.put("CgkInpLkw_cHEAIQOw", "com.2k.civrev2.allothersfail");
		achivMap.put("CgkInpLkw_cHEAIQPA", "com.2k.civrev2.venividivici");
		achivMap.put("CgkInpLkw_cHEAIQPQ", "com.2k.civrev2.fairandsoftly");
		achivMap.put("CgkInpLkw_cHEAIQPg", "com.2k.civrev2.wethepeople");
		achivMap.put("CgkInpLkw_cHEAIQPw", "com.2k.civrev2.harshplace");
		achivMap.put("CgkInpLkw_cHEAIQQA", "com.2k.civrev2.revolution");
		achivMap.put("CgkInpLkw_cHEAIQQQ", "com.2k.civrev2.collector");
		achivMap.put("CgkInpLkw_cHEAIQQg", "com.2k.civrev2.soitbegins");
		achivMap.put("CgkInpLkw_cHEAIQQw", "com.2k.civrev2.credits");
		achivMap.put("CgkInpLkw_cHEAIQRA", "com.2k.civrev2.civilopedia1");
		achivMap.put("CgkInpLkw_cHEAIQRQ", "com.2k.civrev2.civilopedia2");
		achivMap.put("CgkInpLkw_cHEAIQRg", "com.2k.civrev2.civilopedia3");
		achivMap.put("CgkInpLkw_cHEAIQRw", "com.2k.civrev2.greatwind");
		achivMap.put("CgkInpLkw_cHEAIQSA", "com.2k.civrev2.comintern");
		achivMap.put("CgkInpLkw_cHEAIQSQ", "com.2k.civrev2.trotskystalin");
		achivMap.put("CgkInpLkw_cHEAIQSg", "com.2k.civrev2.fullsteamahead");
		achivMap.put("CgkInpLkw_cHEAIQSw", "com.2k.civrev2.stylegangnam");
		achivMap.put("CgkInpLkw_cHEAIQTg", "com.2k.civrev2.tengerkhan");
		achivMap.put("CgkInpLkw_cHEAIQTw", "com.2k.civrev2.neverbuilt");
		achivMap.put("CgkInpLkw_cHEAIQUA", "com.2k.civrev2.zhenguan");

		String strAchieve = "";
		Log.v("GoogleApiDebug", "LoadAchievements");
		if (bIsGooglePlueInitOk) {
			PendingResult<Achievements.LoadAchievementsResult> pResult = Games.Achievements
					.load(mGoogleApiClient, isForce);
			Log.v("GoogleApiDebug", "LoadAchievements, begin await.");
			// Blocks the calling thread; a timeout or failure gives a status other than STATUS_OK
			// and takes the error branch.
			Achievements.LoadAchievementsResult aResult = pResult.await(10,
					TimeUnit.SECONDS);
			Log.v("GoogleApiDebug",
					"LoadAchievements, LoadAchievementsResult.getStatus: "
							+ aResult.getStatus().getStatusCode());
			if (aResult.getStatus().getStatusCode() == GamesStatusCodes.STATUS_OK) {
				AchievementBuffer aBuffer = aResult.getAchievements();
				int count = aBuffer.getCount();
				Log.v("GoogleApiDebug",
						"LoadAchievements, AchievementBuffer.getCount: " + count);
				achivIDs = new String[count];
				achivSteps = new int[count];
				Log.v("GoogleApiDebug", "LoadAchievements, creat [] finish");
				for (int i = 0; i < count; i++) {
					Achievement a = aBuffer.get(i);
					achivIDs[i] = (String) achivMap.get(a.getAchievementId());

					// Standard achievements report 1000000 when unlocked and 0 otherwise;
					// incremental ones report their current step count, so the game can tell the
					// two apart by the value.
					if (a.getType() == Achievement.TYPE_STANDARD) {
						if (a.getState() == Achievement.STATE_UNLOCKED) {
							achivSteps[i] = 1000000;
						} else {
							achivSteps[i] = 0;
						}
					} else {
						achivSteps[i] = a.getCurrentSteps();
					}
				}

				// Builds "id#steps" records joined by tabs with no trailing tab; for example an
				// unlocked X and an incremental Y at 3 steps give "X#1000000\tY#3". A zero count
				// sends an empty string.
				for (int i = 0; i < achivIDs.length; i++) {
					strAchieve += achivIDs[i];
					strAchieve += "#";
					strAchieve += achivSteps[i];
					if (i < achivIDs.length - 1) {
						strAchieve += "\t";
					}
				}

				UnityPlayer.UnitySendMessage("CivGame", "LoadAchievements",
						strAchieve);

				Log.v("GoogleApiDebug", "LoadAchievements, finished.");
				// The buffer is closed after the message has been built.
				aBuffer.close();
			} else {
				Log.v("GoogleApiDebug", "LoadAchievements, error: "
						+ aResult.getStatus().getStatusCode());
				// A failed load's buffer is released too.
				aResult.getAchievements().close();
			}
		}

	}

	/**
	 * Return the static arrays themselves, null until the first successful load.
	 */
	public String[] getAchivIDs() {
		return achivIDs;
	}

	public int[] getAchivSteps() {
		return achivSteps;
	}

	// //////////////////////////////////////////// Read mapping file
	private Hashtable<String, String> achievements = null;

	/**
	 * Called from onPostExecute on the UI thread; it replaces the reference whole, so readers see
	 * either no table or the complete table.
	 */
	protected void SetTable(Hashtable<String, String> result) {
		this.achievements = result;
	}

	/**
	 * One entry per visible Google person, filled in onResult and serialised by SendFriendsData.
	 */
	public class GoogleFriendData {
		public String playerID;
		public String googleNickName;
		public String facebookNickName;
	}

	// /// FB login.
	private String facebookUserId = "", facebookUserName = "";
	/**
	 * Read-only profile and friend-list permissions, passed to every session open request.
	 */
	private List<String> permissions = Arrays
			.asList("public_profile", "user_friends");

	public void SetGameSession(String sessionId) {
		// The session ID is only logged; the call's effect is a silent Facebook check.
		Log.v(LOG_TAG, "SetGameSession: " + sessionId);

		FacebookLoginCheck();
	}

	private static Session openActiveSession(Activity activity,
			boolean allowLoginUI, Session.StatusCallback callback,
			List<String> permissions) {
		// A new session is built each time. It is opened, and made active, only when a cached
		// token was loaded or the login UI is allowed; otherwise null is returned and the active
		// session stays as it was.
		Session.OpenRequest openRequest = new Session.OpenRequest(activity)
				.setPermissions(permissions).setCallback(callback);
		Session session = new Session.Builder(activity).build();
		if (SessionState.CREATED_TOKEN_LOADED.equals(session.getState())
				|| allowLoginUI) {
			Session.setActiveSession(session);
			session.openForRead(openRequest);
			return session;
		}
		return null;
	}

	public void FacebookLoginCheck() {

		Session session = Session.getActiveSession();

		// Silent path: with no open session it tries a cached token without showing login UI, so
		// with no cached token nothing happens and no message is sent. An open session only
		// refreshes the friend list.
		if (session == null || !session.isOpened()) {
			Log.i("facebook login", "openActiveSession");
			session = openActiveSession(this, false,
					new Session.StatusCallback() {
						@Override
						public void call(final Session session,
								SessionState state, Exception exception) {
							// The status callback can fire on several state changes; only an
							// opened session starts a request for the user's own profile.
							if (session.isOpened()) {
								Request.newMeRequest(session,
										new Request.GraphUserCallback() {
											@Override
											public void onCompleted(
													GraphUser user,
													Response response) {
												if (user != null) {
													Log.i("facebook login",
															user.getName());
													facebookUserName = user
															.getName();
													facebookUserId = user
															.getId();

													// Unlike the interactive login, this path also sends
													// the access token to the game before loading
													// friends.
													UnityPlayer.UnitySendMessage(
															"CivGame",
															"FacebookLoginWithSessionId",
															Session.getActiveSession().getAccessToken());

													getFacebookFriends();

												}
											}
										}).executeAsync();

							}
						}
					}, permissions);
		} else {
			getFacebookFriends();
		}

	}

	/**
	 * Interactive login: without an open session it may show the Facebook login UI; with an open
	 * session it works as a toggle and offers the logout dialog instead.
	 */
	public void FacebookLoginAndroid() {
		Session session = Session.getActiveSession();

		if (session == null || !session.isOpened()) {
			Log.i("facebook login", "openActiveSession");
			session = openActiveSession(this, true,
					new Session.StatusCallback() {
						@Override
						public void call(final Session session,
								SessionState state, Exception exception) {
							if (session.isOpened()) {
								Request.newMeRequest(session,
										new Request.GraphUserCallback() {
											@Override
											public void onCompleted(
													GraphUser user,
													Response response) {
												if (user != null) {
													Log.i("facebook login",
															user.getName());
													facebookUserName = user
															.getName();
													facebookUserId = user
															.getId();
													getFacebookFriends();

												}
											}
										}).executeAsync();

							}
						}
					}, permissions);

		} else {
			if (session.isOpened()) {
				Log.i("facebook login", "Logout");
				// The dialog must be built on the UI thread; this thread only posts it there.
				Thread thread = new Thread() {
					@Override
					public void run() {
						UnityPlayerNativeActivity.this.runOnUiThread(new Runnable() {
							public void run() {
								FacebookLogoutdialog();
							}
						});
					};
				};
				thread.start();
			}

		}
	}

	private void getFacebookFriends() {
		Session mFbsession = Session.getActiveSession();
		// With an open session, the friend list is requested asynchronously; otherwise an empty
		// list is sent at once.
		if (mFbsession.getState().isOpened()) {
			Request friendRequest = Request.newMyFriendsRequest(mFbsession,
					new Request.GraphUserListCallback() {
						@Override
						public void onCompleted(List<GraphUser> users,
								Response response) {
							// Cleared inside the callback so the results of an earlier request are
							// replaced, not appended. The list always starts with the signed-in
							// user's own ID and name, then the friends.
							facebookFriendList.clear();
							facebookFriendList.add(new FBFriendData(
									facebookUserId, facebookUserName));
							Log.i("facebook get friends", "friends count:"
									+ (users != null ? users.size() : null)
									+ ", response: " + response.toString());

							for (int i = 0; users != null && i < users.size(); i++) {
								facebookFriendList.add(new FBFriendData(users
										.get(i).getId(), users.get(i).getName()));
								Log.i("facebook get friends", users.get(i)
										.getId() + users.get(i).getName());
							}

							SendFacebookFriendsData();
						}
					});
			// only the id and name of each friend are requested
			Bundle params = new Bundle();
			// Only the ID and name of each friend are requested, matching what FBFriendData
			// stores.
			params.putString("fields", "id, name");

			friendRequest.setParameters(params);
			friendRequest.executeAsync();

		} else {
			facebookFriendList.clear();

			SendFacebookFriendsData();
		}

	}

	/**
	 * Closes the session and clears its cached token, so a later silent check cannot reopen it,
	 * then resets the stored user and sends an empty friend list.
	 */
	public void FacebookLoginOut() {
		Session session = Session.getActiveSession();
		if (session != null) {
			if (!session.isClosed()) {
				session.closeAndClearTokenInformation();
			}
		}
		facebookUserName = "";
		facebookUserId = "";
		facebookFriendList.clear();

		SendFacebookFriendsData();
	}

	private List<FBFriendData> facebookFriendList = new ArrayList<FBFriendData>();

	/**
	 * One Facebook person, ID and display name, as sent by SendFacebookFriendsData; the signed-in
	 * user is stored as an entry too.
	 */
	public class FBFriendData {
		public String playerID;
		public String NickName;

		public FBFriendData(String playerID, String NickName) {
			this.playerID = playerID;
			this.NickName = NickName;
		}
	}

	/**
	 * Serialises the list as "id#name" records joined by tabs, for example "1#Me\t2#Friend"; an
	 * empty list sends an empty string.
	 */
	public void SendFacebookFriendsData() {
		String strFBFriends = "";

		for (int i = 0; i < facebookFriendList.size(); i++) {

			strFBFriends += facebookFriendList.get(i).playerID;
			strFBFriends += "#";
			strFBFriends += facebookFriendList.get(i).NickName;

			if (i < facebookFriendList.size() - 1) {
				strFBFriends += "\t";
			}
		}
		UnityPlayer.UnitySendMessage("CivGame", "OnFBFriendsData", strFBFriends);
	}

	/**
	 * Shown on the UI thread through FacebookLoginAndroid; "Yes" logs out and clears the friend
	 * data, while "Cancel" only closes the dialog.
	 */
	protected void FacebookLogoutdialog() {
		Log.i("facebook login", "Logout dialog");
		AlertDialog.Builder builder = new AlertDialog.Builder(this);

		// The message puts the stored user name before the confirm string; after a logout that
		// name is empty.
		builder.setMessage(
				facebookUserName
						+ ", "
						+ UnityPlayerNativeActivity.this.getResources().getString(
								R.string.facebook_logout_confirm)).setTitle("");

		builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				FacebookLoginOut();
			}
		});

		builder.setNegativeButton("Cancel",
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});

		AlertDialog dlg = builder.create();
		dlg.show();

	}

	/**
	 * Sends "id#googleName#facebookName" records joined by tabs, for example "a#Ann#\tb#Bob#"
	 * since the Facebook field is empty. With no buffer or a zero count it sends an empty string;
	 * without init it sends nothing.
	 */
	public void SendFriendsData() {
		if (bIsGooglePlueInitOk) {
			String strFriends = "";
			if (m_personBuffer != null
					&& m_personBuffer.getCount() != 0) {
				for (int i = 0; i < m_friendList.length; i++) {

					strFriends += m_friendList[i].playerID;
					strFriends += "#";
					strFriends += m_friendList[i].googleNickName;
					strFriends += "#";
					strFriends += m_friendList[i].facebookNickName;
					if (i < m_friendList.length - 1) {
						strFriends += "\t";
					}
				}

				UnityPlayer.UnitySendMessage("CivGame", "OnFriendsData",
						strFriends);
			} else {
				UnityPlayer.UnitySendMessage("CivGame", "OnFriendsData", "");
			}

			Log.v("GoogleApiDebug", "SendFriendsData: " + strFriends);
		} else {
			Log.w("GoogleApiDebug", "Init failed. can not SendFriendsData");
		}

	}

	/**
	 * Reads the achievement name table off the UI thread; onPostExecute runs on the UI thread and
	 * stores the table in the activity.
	 */
	class ReadAchievementsTask extends
			AsyncTask<String, String, Hashtable<String, String>> {

		/**
		 * Walks the parser events: for each <string> start tag the first attribute's value is the
		 * key, and the following text event is the value. For example <string
		 * name="achievement_first_blood">X</string> gives key achievement_first_blood and value X.
		 */
		private Hashtable<String, String> ReadXml() {
			XmlResourceParser xrp = UnityPlayerNativeActivity.this.getResources()
					.getXml(R.xml.games_ids);
			Hashtable<String, String> table = new Hashtable<String, String>();

			try {
				while (xrp.getEventType() != XmlResourceParser.END_DOCUMENT) {
					if (xrp.getEventType() == XmlResourceParser.START_TAG) {
						String key = null;
						String value = null;
						if ("string".equals(xrp.getName())) {
							key = xrp.getAttributeValue(0);
							// Advances to the text inside the element; an empty element has no
							// text event, so no entry is added.
							xrp.next();
							if (xrp.getEventType() == XmlResourceParser.TEXT) {
								value = xrp.getText();
							}
						}

						if (key != null && value != null) {
							table.put(key, value);
						}
					}

					// The step after a matched string moves past its text, so the text is never
					// handled as a separate event.
					xrp.next();
				}
			}

			catch (XmlPullParserException e) {
				e.printStackTrace();
			}

			catch (IOException e) {
				e.printStackTrace();

			}

			finally {
				// The parser is closed on success and on failure.
				xrp.close();
			}
			return table;
		}

		@Override
		protected Hashtable<String, String> doInBackground(String... arg0) {
			return this.ReadXml();
		}

		@Override
		protected void onPostExecute(Hashtable<String, String> result) {

			UnityPlayerNativeActivity.this.SetTable(result);
			super.onPostExecute(result);
		}

	}

	// local API
	private LocalyticsAmpSession localyticsSession;
	private String LocalyticsTag = "LocalyticsDebug";

	public void tagEvent_A(String event) {
		// Sends a bare event name with no attributes.
		localyticsSession.tagEvent(event);
		Log.v(  LocalyticsTag, " tag event:" + event);
	}	

	public void tagEvent_A(String event, String key, String value) {
		// Stores one attribute; String.valueOf turns a null value into the text "null".
		Map<String, String> values = new HashMap<String, String>();
		values.put(key, String.valueOf(value));
		localyticsSession.tagEvent(event, values);
		Log.v(LocalyticsTag, " tag event:" + event + " key:" + key+ " value:" +value);
	}

	public void tagEvent_A(String event, String key1, String value1,
			String key2, String value2) {
		// With two attributes, a second key equal to the first overwrites the first value.
		Map<String, String> values = new HashMap<String, String>();
		values.put(key1, String.valueOf(value1));
		values.put(key2, String.valueOf(value2));
		localyticsSession.tagEvent(event, values);
		Log.v(LocalyticsTag, " tag event:" + event + " key1:" + key1 + " value1:"
				+ value1 + " key2:" + key2 + " value2:" + value2);
	}

	public void tagScreen(String screenName) {

		// Records the screen name in the current analytics session, which must already be open.
		localyticsSession.tagScreen(screenName);
		
		Log.v(LocalyticsTag, " tag screen:" + screenName);
	}

}
