/*
 * Base activity that hosts the native-backed rendering view and exposes device services to the
 * rest of the program, mostly through static methods. The static methods reach the live instance
 * through `own`, which is set at the start of onCreate and cleared at the end of onDestroy. Many
 * of them copy their arguments into static fields and then post a Runnable with runOnUiThread that
 * reads those fields back. onCreate builds the view, system managers, billing, push, sound, the
 * advertising id and the storage folders, then starts a 33 ms timer that drives JNILib.update.
 * onResume and onPause switch the same subsystems on and off in roughly mirrored order. Subclasses
 * supply the purchase key, the Adjust purchase token, an API key and the broadcast class that
 * alarm intents target.
 */
package com.zaldarix.sprt;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.admin.DevicePolicyManager;
import android.app.backup.BackupManager;
import android.content.ClipData;
import android.content.ClipDescription;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ConfigurationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Point;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.LocationManager;
import android.media.AudioManager;
import android.media.MediaScannerConnection;
import android.media.SoundPool;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.PowerManager;
import android.os.Vibrator;
import android.provider.Settings;
import android.telephony.PhoneStateListener;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;
import android.text.InputType;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.OrientationEventListener;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Toast;

import b.a.a.d.f.c_2;
import b.a.a.d.f.h;
import b.a.a.e.a.b_2;
import b.a.a.e.a.d;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustEvent;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.e;
import com.google.android.gms.common.f;
import com.google.firebase.messaging.FirebaseMessaging;
import com.valvirio.ocsd.magical.R;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Acts as the sensor listener for its own Sensor registrations and as the billing listener handed
 * to SprtPurchase.Initialize, so onPrice, onConsume, onPurchase and onPurchaseList are called back
 * on this instance.
 */
public abstract class SprtActivity extends b_2 implements SensorEventListener, SprtPurchase.SprtPurchaseListener
{
	/**
	 * Used as the log tag and as the wake lock tag in SetWakeLock and wakelock_onResume.
	 */
	protected static String TAG="sprt";

    /**
     * The single live activity. Static entry points use it to reach instance state, and most of
     * them return early or return a default while it is null, which is before onCreate runs and
     * after onDestroy finishes.
     */
    private static SprtActivity own;

    /**
     * Message that onResume shows in a non-cancelable-by-button abort dialog when InitializeView
     * finds an OpenGL ES version below 2.0 and clears s_cpu.
     */
    private static String CPUABORT = "この端末では動作しません。\n終了してください。";

    /**
     * Passed as the first argument when YouTubePlaying.start initializes its overlay view.
     */
    protected abstract String getPurchaseKey();
    /**
     * Event token used by FoxPurchase when it reports a consumed purchase to Adjust.
     */
    protected abstract String getAdjustPurchaseToken();
    protected abstract String getAPIKey();
    /**
     * Component that getPendingIntent targets, so every alarm set by AlarmStart is delivered as a
     * broadcast to this class.
     */
    protected abstract Class<?> getNotificationClass();


	/**
	 * Finishes the activity and then kills the whole process, so nothing after this call runs. It
	 * does nothing when no activity is live.
	 */
	public static void Exit(){
		if(own==null) return;
		own.finish();
		android.os.Process.killProcess(android.os.Process.myPid());
	}

    /**
     * Request code that marks permission requests started by this class;
     * onRequestPermissionsResult hands any other code to the superclass.
     */
    private static final int PERMISSION_REQCODE = 11986987; // 任意の一意な値
	/**
	 * Takes the short permission name, for example "CAMERA", and prefixes it to form
	 * "android.permission.CAMERA". It returns at once when the permission is already held, which
	 * is always the case below API 23. The message, comment, dialog and span arguments go on to
	 * AskManifestPermission unchanged.
	 */
	static public void AskPermission(final String body,final String message,final String comment,final String dialog,final int span){
		if(CheckPermission(body))return;
		if(own==null)return;

        own.AskManifestPermission("android.permission."+body,message,comment,dialog,span);
	}
	/**
	 * True while a request is in flight. The state is 1 while the rationale dialog is up and 2
	 * once the system request has been made; it returns to 0 in onRequestPermissionsResult, or
	 * when the rationale dialog closes while the activity is pausing.
	 */
	static public boolean AskingPermission(){return s_permit_request!=0;}

	///////////////////////////////////////////////////////////////////////////////////////////////////////////////
	private static int s_permit_request = 0;
	/**
	 * Holds the full permission name (not the dialog text) for the UI-thread request that follows
	 * the rationale dialog.
	 */
	private static String s_permit_message = null;
	/**
	 * Toast text shown when the user denies the permission in onRequestPermissionsResult.
	 */
	private static String s_permit_comment = null;
	/**
	 * Flag-file name taken from the full permission name by dropping its first eight characters.
	 * For "android.permission.CAMERA" this is "permission.CAMERA", and the file's modification
	 * time records when the user was last prompted.
	 */
	private static String permit_body = null;
	/**
	 * An empty file with this name in the files dir records that the orientation lock is on, so
	 * InitializeManagers can restore the lock on the next launch.
	 */
	private static String FLAG_ORIENTATION_LOCK = "orientation_lock.flg";
    /**
     * Request code for the app-details settings screen. onActivityResult recognizes it and clears
     * OSAPPCONFIG_WAITING.
     */
    private static final int OSAPPCONFIG_REQCODE = 154654987; // 任意の一意な値
	/**
	 * The path depends on shouldShowRequestPermissionRationale. When it is true, an OK dialog
	 * explains the request and then asks the system, with s_permit_request == 0 making sure only
	 * one such flow runs at a time. When it is false, the code uses the permission's flag-file
	 * time as the last prompt. If more than `span` days have passed it offers the settings screen;
	 * otherwise it only shows a toast with `comment`.
	 */
	@TargetApi(Build.VERSION_CODES.M)
	private void AskManifestPermission(String body,String message,final String comment,final String dialog,int span){
		if(!CheckManifestPermission(body)){
			if(shouldShowRequestPermissionRationale(body)){
				if(s_permit_request==0){
					s_permit_request = 1;
					s_permit_message = body;
					s_permit_comment = comment;
					OkDialog(message,new Runnable(){
						@Override
						public void run(){
							// If the activity paused while the dialog was open, the request is
							// dropped and the state goes back to 0, so a later AskPermission can
							// start over.
							if(own._is_pausing){
								s_permit_request = 0;
							}else{
								own.runOnUiThread(new Runnable(){
									@Override
									public void run(){
										// The state becomes 2 before requestPermissions, so
										// AskingPermission stays true until
										// onRequestPermissionsResult resets it.
										s_permit_request = 2;
										own.requestPermissions(new String[]{s_permit_message},PERMISSION_REQCODE);
									}
								});
							}
						}
					});
				}
			}else{
				permit_body = body.substring(8);
                // 最新の許可設定時刻を取得
				long last = timeFlagFile(permit_body);
				long now = System.currentTimeMillis();
                // 設定促しから指定日数が経過していれば設定画面へ誘導
                if(now-last > (long)span*24*60*60*1000){
                    OkCancelDialog(comment+dialog,new Runnable(){
                        @Override
                        public void run(){
                            OpenOSAppConfig(true);
                        }
                    },new Runnable(){
                        @Override
                        public void run(){
                            // createNewFile does nothing when the file already exists, so the file
                            // is deleted first. This makes its modification time "now" and
                            // restarts the span countdown when the user declines.
                            FlagFile(permit_body,false);
                            FlagFile(permit_body,true);
                        }
                    });
                }else
                {
                    ToastMessage(comment);
                }
			}
		}
	}
	/**
	 * Stores a boolean as the presence of an empty file under getFilesDir(). An IOException on
	 * create is ignored, so a failed write simply reads back as false.
	 */
	private void FlagFile(String file,boolean flag){
		File f = new File(this.getFilesDir().getPath()+"/"+file);
		if(flag){
			try{ f.createNewFile();}catch(IOException ex){}
		}else{
			f.delete();
		}
	}
	private boolean isFlagFile(String file){
		File f = new File(this.getFilesDir().getPath()+"/"+file);
		return f.exists();
	}
	/**
	 * Returns the file's modification time in epoch milliseconds, or 0 when the file is absent.
	 */
	private long timeFlagFile(String file){
		File f = new File(this.getFilesDir().getPath()+"/"+file);
        if(!f.exists())return 0;
		return f.lastModified();
	}
    /**
     * Opens this app's system details screen. With result true it uses startActivityForResult and
     * marks OSAPPCONFIG_WAITING until onActivityResult comes back; with false it fires and
     * forgets. It does nothing with no live activity.
     */
    public static void OpenOSAppConfig(boolean result){
        if(own!=null){
            Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            Uri uri = Uri.fromParts("package",own.getPackageName(),null);
            intent.setData(uri);
            if(result){
                own.OSAPPCONFIG_WAITING = true;
                own.startActivityForResult(intent,OSAPPCONFIG_REQCODE);      // 結果コード結果を必要とする場合
            }else{
                own.startActivity(intent);  // 結果コード結果を必要としない場合
            }
        }
    }
    /**
     * True between opening the settings screen with a result request and the matching
     * onActivityResult.
     */
    private boolean OSAPPCONFIG_WAITING = false;
    /**
     * Only the settings request code is handled here; all other request codes fall through to the
     * superclass.
     */
    @Override protected void onActivityResult(int requestCode,int resultCode,Intent data){
        switch(requestCode){
            case OSAPPCONFIG_REQCODE:
                OSAPPCONFIG_WAITING = false;
                break;
            default:
                super.onActivityResult(requestCode,resultCode,data);
        }
    }
    /**
     * Only grantResults[0] is inspected because the requests made in AskManifestPermission carry a
     * single permission. On denial the permission's flag file is rewritten to restart the span
     * timer and the stored comment is toasted. An empty result array, which happens on
     * interruption, skips both. The request state is reset in every case.
     */
    @Override
    @TargetApi(Build.VERSION_CODES.M)
    public void onRequestPermissionsResult(int requestCode,String[] permissions,int[] grantResults){
        if(requestCode==PERMISSION_REQCODE){
            if(grantResults.length>0 && grantResults[0]!=PackageManager.PERMISSION_GRANTED){
                // Same eight-character strip as permit_body, so the same flag file is refreshed.
                String body = permissions[0].substring(8);
                FlagFile(body,false);
                FlagFile(body,true);
                ToastMessage(s_permit_comment);
            }
            s_permit_request = 0;
        }else{
            super.onRequestPermissionsResult(requestCode,permissions,grantResults);
        }
    }
    //
    public static void CallBackup(){
        // Static route to Backup for callers that have no activity reference. It does nothing
        // while own is null.
        if(own!=null)own.Backup();
    }
	///////////////////////////////////////////////////////////////////////////////////////////////////////////////
	// 許可があるかどうかのチェック
	public static boolean CheckPermission(String body){
		// Runtime permissions do not exist below API 23, so every permission counts as granted
		// there. With no live activity on API 23 and up, the method answers false.
		if(Build.VERSION.SDK_INT<Build.VERSION_CODES.M)return true;
		if(own==null)return false;

		return own.CheckManifestPermission("android.permission."+body);
	}
	@TargetApi(Build.VERSION_CODES.M)
	private boolean CheckManifestPermission(String body){
		int permissionCheck = checkSelfPermission(body);
		return permissionCheck==PackageManager.PERMISSION_GRANTED;
	}
    ///////////////////////////////////////////////////////////////////////////////////////////////////////////////
    private static void CleanFiles(File file){
        // .tmp ファイル削除
        File[] files = file.listFiles();
        // listFiles returns null when the path is not a directory or cannot be read; the method
        // then does nothing. Only direct children are checked, and any file whose name contains
        // ".tmp" anywhere, such as "a.tmp.log", is deleted.
        if(files==null)return;
        for(int n=0;n<files.length;n++){
            String fname = files[n].getName();
            if(files[n].isFile() && fname.contains(".tmp")){
                File f = new File(file.getPath()+"/"+fname);
                f.delete();
            }
        }
    }

    ///////////////////////////////////////////////////////////////////////////////////////////////////////////////
	static public void Abort(String body,int tm){
	}
	/**
	 * The mode is parked in s_initMode so the UI-thread Runnable can read it; the view call itself
	 * happens on the UI thread.
	 */
	static public void SmartArStart(final int val)
	{
		s_initMode = val;
		own.runOnUiThread(new Runnable(){
			@Override
			public void run(){
				own.mView.SmartArStart(s_initMode);
			}
		});
	}
	/**
	 * Unlike SmartArStart, this calls the view directly on the caller's thread.
	 */
	static public void SmartArEnd(){
		own.mView.SmartArEnd();
	}

	/////////////////////////////////////////////////////////////////////////////////////////////////////////////
	private JNIView10 mView = null;

	/**
	 * Root container that holds mView and any overlay views that YouTubePlaying adds at absolute
	 * margins.
	 */
	private RelativeLayout mRootLayout = null;

	/**
	 * Told through dataChanged in Backup whenever a backup-relevant file changed.
	 */
	private BackupManager _backupManager = null;

    private ConnectivityManager _connectivityManager = null;

    private WifiManager                 _wifiManager = null;
    private TelephonyManager    _telephonyManager = null;
    private PhoneStateListener _phoneStateListener = null;
    /**
     * Signal strength on a 0–31 scale. The phone-state listener writes it and GetSignalLevel reads
     * it; it starts at 0 and is reset to 0 on each update before being recomputed.
     */
    private static int asu = 0;			// 電波強度(0-31)

    private OrientationEventListener _orientationListener = null;

	private SprtAudioRecorder _audioRecorder = null;

    /**
     * Last Surface rotation constant (0–3) seen. The orientation listener compares against it to
     * detect a rotation, and OrientationLock reads it to choose the landscape direction.
     */
    private int _currentOrientation = 0;
    /**
     * When set, Orientation requests s_orientation_dir instead of sensor landscape. It is
     * persisted through FLAG_ORIENTATION_LOCK.
     */
    private static boolean s_orientation_lock = false;
    private static int s_orientation_dir = 0;


	private PowerManager _powerManager = null;
    private PowerManager.WakeLock _wake_lock = null;
	/**
	 * The wanted wake-lock state. It survives onPause, where the lock object is released, so
	 * wakelock_onResume can acquire a fresh lock.
	 */
	private boolean _is_wake_lock = false;

	private boolean _is_sens = false;
	private SensorManager _sens = null;
	private boolean _is_location = false;
	private LocationManager _location = null;
	private float[] _accel = null;
	/**
	 * Previous accelerometer sample. onSensorChanged sends the difference from it, so the first
	 * event after launch is measured against zero.
	 */
	private float[] _accel_tmp = new float[]{0.0f,0.0f,0.0f};
	private float[] _gra   = null;
	private float[] _gauss = null;
	private float[] _rot   = null;
	/**
	 * _pry, _pry2 and _pry3 hold the three latest orientation samples, newest first. Together with
	 * the incoming event they form a four-sample average.
	 */
	private float[] _pry   = new float []{0.0f,0.0f,0.0f};
	private float[] _pry2  = new float []{0.0f,0.0f,0.0f};
	private float[] _pry3  = new float []{0.0f,0.0f,0.0f};
	/**
	 * Set in onPause and cleared in onResume. The permission rationale callback reads it to avoid
	 * requesting while in the background.
	 */
	public boolean _is_pausing = false;
	/**
	 * True until the end of the first onResume, so that first resume reports the music state
	 * sampled in onCreate instead of sampling again.
	 */
	private boolean _is_1st_resume = true;

	/**
	 * Directory that holds uuid.txt, set by folders_onCreate. Backup reads it, so it remains null
	 * if folder setup stopped early.
	 */
	private String _important_path = null;
	/**
	 * Working directory that Backup passes to CollectBackup.
	 */
	private String _cur_path = null;

	private long _LastGyroEventTimeNanos = 0;

	/////////////////////////////////////////////////////////////////////////////////////////////////////////////
    static int s_initMode = 0;

	private String s_abort_message = null;
	private boolean s_abort_finish = true;
    /**
     * The abort dialog currently on screen. onPause cancels it, which runs its cancel listener and
     * finishes the activity when s_abort_finish is set.
     */
    private AlertDialog s_abort_dlg = null;

	private static String FOXFLAG = "fox_enable.flg";

	/////////////////////////////////////////////////////////////////////////////////////////////////////////////
	private static void copyToClipboardUnder11() {
		// Clipboard path for devices below API 11, which only have the text-only
		// android.text.ClipboardManager.
		android.text.ClipboardManager clipboard = (android.text.ClipboardManager) own.getSystemService(Context.CLIPBOARD_SERVICE);
		clipboard.setText(s_clip_str);
	}
	/**
	 * Puts s_clip_str on the clipboard as a single plain-text item with the label "data".
	 */
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private static void copyToClipboard() {
		ClipboardManager clipboard = (ClipboardManager) own.getSystemService(Context.CLIPBOARD_SERVICE);
		ClipData.Item item = new ClipData.Item(s_clip_str);
		String[] mimeType = new String[1];
		mimeType[0] = ClipDescription.MIMETYPE_TEXT_PLAIN;
		ClipData cd = new ClipData("data", mimeType, item);
		clipboard.setPrimaryClip(cd);
	}

	/////////////////////////////////////////////////////////////////////////////////////////////////////////////
	static private int GetSafeAreaPixel(int idx){
        // Maps idx 0, 1, 2 and 3 to the view's left, right, top and bottom safe insets in pixels.
        // Any other index, a missing activity or a missing view gives -1.
        if(own==null)return -1;
		if(own.mView==null)return -1;
		switch(idx){
		case 0: return own.mView.safe_left;
		case 1: return own.mView.safe_right;
		case 2: return own.mView.safe_top;
		case 3: return own.mView.safe_bottom;
		}
        return -1;
	}

	/**
	 * Converts the display's Surface rotation constant to degrees. ROTATION_0 and the no-activity
	 * case both give 0.
	 */
	static public int GetScreenRotation(){
		if(own==null)return 0;
		int r = own.getWindowManager().getDefaultDisplay().getRotation();
		switch(r){
			case Surface.ROTATION_90: return 90;
			case Surface.ROTATION_180: return 180;
			case Surface.ROTATION_270: return 270;
		}

		return 0;
	}
	/**
	 * Packs width into the upper 16 bits and height into the lower 16 bits, for example 1920×1080
	 * gives (1920<<16)+1080 = 125,830,200. When the view's navigation visibility is OFF on API 17
	 * or later, the real display size including system decoration areas is used; otherwise
	 * getSize. Below API 13 it falls back to getWidth and getHeight. The packing only holds for
	 * sizes under 65,536.
	 */
	static public int GetScreenSize(){
		if(own==null)return 0;
		Display display = ((WindowManager)own.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		Point dsize = null;
		if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.HONEYCOMB_MR2){
			if(own.mView!=null && Build.VERSION.SDK_INT>=Build.VERSION_CODES.JELLY_BEAN_MR1 && own.mView.getNaviVisibility() == JNIView10.NAVI_VISIBILITY.OFF)
				dsize = getSize17(display);
			else
				dsize = getSize13(display);
			if(dsize!=null)return (dsize.x<<16)+dsize.y;
		}
		return (display.getWidth()<<16)+display.getHeight();
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB_MR2)
	private static Point getSize13(Display display){
		Point size = new Point();
		display.getSize(size);
		return size;
	}

	@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
	private static Point getSize17(Display display){
		Point size = new Point();
		display.getRealSize(size);
		return size;
	}

	/**
	 * Averages the horizontal and vertical physical DPI and rounds half up. For example, xdpi 400
	 * and ydpi 403 give (int)(0.5 + 401.5) = 402. It returns 320 when no activity is live, and
	 * InitializeView relies on this value being ready before any view exists.
	 */
	static public int GetScreenDPI(){
		if(own==null)return 320;
		final Display disp = ((WindowManager)own.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		final DisplayMetrics outMetrics = new DisplayMetrics();
		disp.getMetrics(outMetrics);
		return (int)(0.5+0.5*(double)(outMetrics.xdpi + outMetrics.ydpi));
	}
	
	static public void render_request(){
	}

	/**
	 * Normalizes asu to 0.0–1.0; asu 31 gives 1.0 and asu 15 gives about 0.48. No division by zero
	 * can occur because the divisor is constant.
	 */
	static public float GetSignalLevel(){
        return (float)asu / 31.0f;
    }

	/**
	 * Reports "Wifi" or "Mobile" only when the active network of that type is connected. Every
	 * other case, including other network types, gives "None".
	 */
	static public String GetSignalType(){
        if(own==null || own._connectivityManager==null)return "None";
		NetworkInfo networkInfo = own._connectivityManager.getActiveNetworkInfo();
		if(networkInfo == null)return "None";
		if(networkInfo.getType() == ConnectivityManager.TYPE_WIFI && networkInfo.isConnected()){
			return "Wifi";
		}else
		if(networkInfo.getType() == ConnectivityManager.TYPE_MOBILE && networkInfo.isConnected()){
			return "Mobile";
		}
		return "None";
	}
	
	/**
	 * Registering a null receiver for the sticky ACTION_BATTERY_CHANGED broadcast returns the last
	 * battery intent without installing a listener. The result is level/scale, for example 45/100
	 * gives 0.45. Missing extras default to 0 and 100, which yields 0.0, and -1.0 means no
	 * activity.
	 */
	public static float GetBatteryLevel(){
		if(own==null)return -1.0f;
		Intent b=own.getApplication().registerReceiver(null,new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
		int level = b.getIntExtra(BatteryManager.EXTRA_LEVEL,0);
		int scale = b.getIntExtra(BatteryManager.EXTRA_SCALE,100);
		return (float)level/(float)scale;
	}

	/**
	 * Only BATTERY_STATUS_CHARGING counts, so a full battery on the charger reports false.
	 */
	public static boolean GetBatteryCharging()
	{
		if(own==null)return false;
		// 充電中判定
		IntentFilter filter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
		Intent intent = own.getApplication().registerReceiver(null,filter);
		return intent.getIntExtra(BatteryManager.EXTRA_STATUS,0) == BatteryManager.BATTERY_STATUS_CHARGING;
	}


	static public long GetSystemNanoTime(){
		return System.nanoTime();
	}

	/**
	 * Filled from the package versionName by getAppVersion during onCreate; it is empty before
	 * that.
	 */
	static public String GetVersionString(){
		return s_version;
	}

	/**
	 * A null or empty id asks whether any overlay entry exists at all; otherwise the answer is
	 * whether that id has an entry.
	 */
	static public boolean IsYoutube(String id){
		if(id==null || id.isEmpty())return !s_youtube_playing.isEmpty();
		return s_youtube_playing.containsKey(id);
	}

	/**
	 * Returns the current volume as an integer percent of the stream's maximum. "Ring", "Alarm"
	 * and "Music" select those streams and anything else uses the system stream. For example, 7 of
	 * 15 gives 700/15 = 46; a missing activity gives -1.
	 */
	static public int GetVolume(String act)
	{
		if(own==null)return -1;
		AudioManager am=(AudioManager)own.getSystemService(Context.AUDIO_SERVICE);
		int t = AudioManager.STREAM_SYSTEM;
		if     ("Ring".equals(act)) t = AudioManager.STREAM_RING;
		else if("Alarm".equals(act))t = AudioManager.STREAM_ALARM;
		else if("Music".equals(act))t = AudioManager.STREAM_MUSIC;
		int c = am.getStreamVolume(t);
		int m = am.getStreamMaxVolume(t);
		return c*100/m;
	}

	/**
	 * Generates a new random UUID on every call; it is unrelated to the uuid.txt file that
	 * folders_onCreate manages.
	 */
	static public String GetUUID(){
		return UUID.randomUUID().toString();
	}

	static public boolean HardwareCamera(boolean dofinish,boolean front_back){
		if(own==null)return false;
		return own.mView.enableCameraPreview(dofinish,front_back);
	}

	static public boolean isHardwareCamera(){
		if(own==null)return false;
		return own.mView.isCameraPreview();
	}

	/**
	 * A device counts as having the sensor when the sensor manager lists at least one of that
	 * type.
	 */
	public static boolean IsAvailableAccelerometer(){
		if(own==null)return false;
		SensorManager sm = (SensorManager)own.getSystemService(Context.SENSOR_SERVICE);
		return sm!=null && sm.getSensorList(Sensor.TYPE_ACCELEROMETER).size()>0;
	}
	public static boolean IsAvailableGyroscope(){
		if(own==null)return false;
		SensorManager sm = (SensorManager)own.getSystemService(Context.SENSOR_SERVICE);
		return sm!=null && sm.getSensorList(Sensor.TYPE_GYROSCOPE).size()>0;
	}
	public static boolean IsAvailableBackCamera(){
		return own.mView.existCameraBack();
	}
	public static boolean IsAvailableFrontCamera(){
		return own.mView.existCameraFront();
	}
	public static boolean IsPlayMusic(){
		if(own==null)return false;
		return ((AudioManager)own.getSystemService(Context.AUDIO_SERVICE)).isMusicActive();
	}

    /**
     * Asks the media scanner to index the single path so other apps see the file; completion is
     * not reported back.
     */
    static public void ScanMedia(String path){
        if(own==null)return;
        MediaScannerConnection.scanFile(own, new String[]{path}, null, null);
    }

	static public void OpenURL(String url){
        if(own==null)return;
        own.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
	}

	/**
	 * Opens the URL in an external activity through ACTION_VIEW, the same as OpenURL.
	 */
	static public void OpenWebView(String url,boolean flag,int x,int y,int w,int h){
        if(own==null)return;
        own.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
	}

    /**
     * The recorder is created on first use and kept for reuse. onResume and onPause forward to it
     * once it exists, and DestroySystemSound releases it.
     */
    public static void StartAudioRecord(){
        if(own==null)return;
        if(own._audioRecorder==null)own._audioRecorder = new SprtAudioRecorder();
        own._audioRecorder.Start();
    }
    public static void StopAudioRecord(){
        if(own==null)return;
        if(own._audioRecorder!=null)own._audioRecorder.Stop();
    }

//	OkDialog
	private static String s_okdlg_mesasge = null;
	/**
	 * The message and callback reach the UI-thread Runnable through these statics, so the dialog
	 * shows whatever values the latest call stored.
	 */
	private static Runnable s_okdlg_ok = null;
    /**
     * Back or a touch outside cancels the dialog, and that also runs the OK callback, so the
     * caller sees the same continuation either way.
     */
    private static void OkDialog(final String message,final Runnable ok){
        if(own==null)return;
        s_okdlg_mesasge = message;
        s_okdlg_ok = ok;
        own.runOnUiThread(new Runnable(){
            @Override
            public void run(){
                AlertDialog.Builder builder = new AlertDialog.Builder(own);
                builder.setMessage(s_okdlg_mesasge);

                builder.setPositiveButton("OK",new DialogInterface.OnClickListener(){
                    public void onClick(DialogInterface dialog,int which){
                        s_okdlg_ok.run();
                    }
                });

                builder.setOnCancelListener(new DialogInterface.OnCancelListener(){
                    public void onCancel(DialogInterface dialog) {
                        s_okdlg_ok.run();
                    }
                });

                builder.show();
            }
        });
    }
//	OkCancelDialog
	private static String s_okcanceldlg_mesasge = null;
	private static Runnable s_okcanceldlg_ok = null;
	private static Runnable s_okcanceldlg_cancel = null;
    /**
     * The Cancel button and a cancel by back or outside touch both run the cancel callback.
     */
    private static void OkCancelDialog(final String message,final Runnable ok,final Runnable cancel){
        if(own==null)return;
        s_okcanceldlg_mesasge = message;
        s_okcanceldlg_ok = ok;
        s_okcanceldlg_cancel = cancel;
        own.runOnUiThread(new Runnable(){
            @Override
            public void run(){
                AlertDialog.Builder builder = new AlertDialog.Builder(own);
                builder.setMessage(s_okcanceldlg_mesasge);

                builder.setPositiveButton("OK",new DialogInterface.OnClickListener(){
                    public void onClick(DialogInterface dialog,int which){
                        s_okcanceldlg_ok.run();
                    }
                });

                builder.setNegativeButton("Cancel",new DialogInterface.OnClickListener(){
                    public void onClick(DialogInterface dialog,int which){
                        s_okcanceldlg_cancel.run();
                    }
                });

                builder.setOnCancelListener(new DialogInterface.OnCancelListener(){
                    public void onCancel(DialogInterface dialog) {
                        s_okcanceldlg_cancel.run();
                    }
                });
                builder.show();
            }
        });
    }


    private static String s_toast_msg = null;
	/**
	 * The text reaches the UI thread through s_toast_msg and is shown as a short toast.
	 */
	static public void ToastMessage(final String message){
        if(own==null)return;
        s_toast_msg = message;
        own.runOnUiThread(new Runnable(){
            @Override
            public void run(){
                Toast.makeText(own,s_toast_msg,Toast.LENGTH_SHORT).show();
            }
        });
    }
//	InputDialog
	private static boolean s_input_used = false;
	/**
	 * Title for the next InputDialog.
	 */
	private static String s_input_title = null;
	/**
	 * For the text style this is the initial field text; for the alert styles it becomes the
	 * dialog body.
	 */
	private static String s_input_default = null;
	/**
	 * Text saved when a text dialog is cancelled while s_input_start is set. The next text dialog
	 * uses it instead of s_input_default and then clears it.
	 */
	private static String s_input_paused = null;
	private static boolean s_input_passwd = false;
	/**
	 * Dialog progress read through GetDialogStatus: -1 means requested but not shown yet, 0 means
	 * showing, 1 means OK and 2 means cancelled.
	 */
	private static int s_input_result = -1;
	private static int s_input_style = 0;		// 0:ok,1:okcancel,2:ok&cancel&text
	private static int s_input_start = -1;		// 選択範囲
	private static int s_input_end = -1;		// 選択範囲
    /**
     * The dialog currently shown; it is cleared whenever one of the dialog's buttons or its cancel
     * path completes.
     */
    private static AlertDialog s_dlg=null;
	/**
	 * Must run on the UI thread, which OpenAlert and OpenInput ensure by posting it. Style 0
	 * builds an OK-only alert, 1 an OK/Cancel alert and 2 a single-line text input; any other
	 * value behaves like 0.
	 */
	static public void InputDialog(int style){
        s_input_style = style;
		boolean ok_only = true;
		boolean input_text= false;
		switch(style){
        case 1: ok_only = false;break;
        case 2: input_text= true;break;
		}
        AlertDialog.Builder builder = new AlertDialog.Builder(own);
		if(s_input_title!=null){builder.setTitle(s_input_title);}
        if(input_text){
			// A saved paused text wins over the default once and is then consumed.
			if(s_input_paused!=null){ s_input_default=s_input_paused; s_input_paused=null; }
			final EditText editView = new EditText(own);
			editView.setMaxLines(1);
			editView.setText(s_input_default);
			// Clears both multi-line flags so the field stays a single line.
			editView.setInputType(editView.getInputType() & ~(InputType.TYPE_TEXT_FLAG_MULTI_LINE | InputType.TYPE_TEXT_FLAG_IME_MULTI_LINE));
			if(s_input_passwd){
				// ORs the password variation into the existing class bits so the typed text is
				// masked.
				editView.setInputType(editView.getInputType() | InputType.TYPE_TEXT_VARIATION_PASSWORD);
			}
			// A selection restored from a paused dialog is applied once and then dropped. If it
			// falls outside the restored text, setSelection throws IndexOutOfBoundsException,
			// which is ignored.
			if(s_input_start!=-1){
				 try{
					editView.setSelection(s_input_start,s_input_end);
				}catch(java.lang.IndexOutOfBoundsException ex){}
				s_input_start = -1;
			}
            builder.setView(editView);
			builder.setPositiveButton("OK",new DialogInterface.OnClickListener(){
                public void onClick(DialogInterface dialog,int which){
                    String text = editView.getText().toString();
                    System.out.println("Input OK:"+text);
                    // The text goes to the native side with cancelled=false. The state is then
                    // released so a new dialog can open, and status 1 is recorded.
                    JNILib.onInputStr(text,false);
                    s_input_used = false;s_input_result = 1;s_dlg = null;
				}
            });
			builder.setNegativeButton("Cancel",new DialogInterface.OnClickListener(){
                public void onClick(DialogInterface dialog,int which){
                    System.out.println("Input Cancel:"+""+"");
                    // A cancel reports an empty string with cancelled=true and records status 2.
                    JNILib.onInputStr("",true);
                    s_input_used = false;s_input_result = 2;s_dlg = null;
				}
            });

			builder.setOnCancelListener(new DialogInterface.OnCancelListener(){
				// When a selection is pending, the text and selection are kept for the next
				// InputDialog(2) and no result is reported. A negative start drops the selection,
				// and an end that is negative or before the start collapses to the start.
				// Otherwise the cancel is reported as an empty, cancelled input.
				public void onCancel(DialogInterface dialog){
					if(s_input_start!=-1){
						s_input_paused = editView.getText().toString();
						s_input_start = editView.getSelectionStart();
						if(s_input_start<0){
							s_input_start = -1;
						}else{
							s_input_end = editView.getSelectionEnd();
							if(s_input_end<0 || s_input_end<s_input_start)s_input_end = s_input_start;
						}
                        System.out.println("Input Paused:"+s_input_paused+":"+s_input_start+"-"+s_input_end);
					}else{
                        JNILib.onInputStr("",true);
                        s_input_used = false;s_input_result = 2;
                        System.out.println("Input Canceled");
					}
                    s_dlg = null;
				}
			});
			
			builder.setOnKeyListener(new DialogInterface.OnKeyListener(){
				public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event){
					// Consumes the search key while the dialog is up; other keys go on to default
					// handling.
					if(keyCode == KeyEvent.KEYCODE_SEARCH){
						return true;
					}
					return false;
				}
			});
        }else{
            // In the alert styles, the `button` string that OpenAlert stored becomes the message
            // and `message` becomes the title.
            builder.setMessage(s_input_default);
            builder.setPositiveButton("OK",new DialogInterface.OnClickListener(){
                public void onClick(DialogInterface dialog,int which){
                    s_input_used = false;s_input_result = 1;s_dlg = null;
                }
            });
            if(!ok_only){
                builder.setNegativeButton("Cancel",new DialogInterface.OnClickListener(){
                    public void onClick(DialogInterface dialog,int which){
                        s_input_used = false;s_input_result = 2;s_dlg = null;
                    }
                });
            }
            builder.setOnCancelListener(new DialogInterface.OnCancelListener(){
                public void onCancel(DialogInterface dialog){
                    s_input_used = false;s_input_result = 2;s_dlg = null;s_input_start=-1;
                }
            });
        }
        // Status 0 is set just before show so callers polling GetDialogStatus can tell "showing"
        // apart from "queued" (-1).
        s_input_result = 0;
        s_dlg = builder.show();
    }

    /**
     * Ignored while another dialog is active. nb 0 posts an OK-only alert and any other value
     * posts OK/Cancel.
     */
    static public void OpenAlert(String message,String button,int nb){
        if(!s_input_used){
            s_input_used = true;
            s_input_result = -1;
            s_input_title = message;
            s_input_default = button;

            if(own==null)return;
            own.runOnUiThread(nb==0?new Runnable(){
                @Override
                public void run(){
                    InputDialog(0);
                }
            }:new Runnable(){
                @Override
                public void run(){
                    InputDialog(1);
                }
            });
        }
    }

    /**
     * Ignored while another dialog is active. It opens a one-line text input prefilled with
     * `init`, masked when `passwd` is true; the result comes back through JNILib.onInputStr.
     */
    static public void OpenInput(String message,String init,boolean passwd){
        if(!s_input_used){
            s_input_used = true;
            s_input_result = -1;
            s_input_title = message;
            s_input_default = init;
            s_input_passwd = passwd;

            if(own==null)return;
            own.runOnUiThread(new Runnable(){
                @Override
                public void run(){
                    InputDialog(2);
                }
            });
        }
    }

	///////////////////////////////////////////////////////////////////////////
	private static String s_date_title = null;
	private static Date s_date_min = null;
	private static Date s_date_max = null;
    /**
     * Allows any month from 100 years ago up to now, and the picker opens on the current month.
     * Only `message` reaches the dialog, as its title.
     */
    public static void OpenDateInput(String message,int title,int min_max,int wariki){
        s_date_title = message;
        s_date_max = new Date();
        s_date_min = new Date();
        // The deprecated Date accessors count years from 1900, so subtracting 100 here moves the
        // minimum back one century.
        s_date_min.setYear(s_date_min.getYear()-100);

        if(own==null)return;
        own.runOnUiThread(new Runnable(){
            @Override
            public void run(){
                DateDialog();
            }
        });
    }

	/**
	 * Must run on the UI thread. The picker's day column is hidden by looking up the platform's
	 * internal "day" view id; that lookup can fail on some picker styles, so a null view is
	 * skipped. Only year and month are reported.
	 */
	static public void DateDialog(){
        System.out.println(own);
        AlertDialog.Builder builder = new AlertDialog.Builder(own);
		LayoutInflater inflater = (LayoutInflater)own.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View settitle=inflater.inflate(R.layout.date_picker,(ViewGroup)own.findViewById(R.id.layout_root));
		builder.setView(settitle);

		final DatePicker date = (DatePicker)settitle.findViewById(R.id.datePicker);
		// getYear counts from 1900 while DatePicker wants the full year, so 1900 is added. Both
		// APIs use 0-based months, so the month passes through as is.
		date.updateDate(s_date_max.getYear()+1900,s_date_max.getMonth(),s_date_max.getDate());
		// 日の欄は使わないので隠す
		View dayView = date.findViewById(Resources.getSystem().getIdentifier("day","id","android"));
		if(dayView != null){
		     dayView.setVisibility(View.GONE);
		}
		// Android3.0以降のみ
		if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.HONEYCOMB){SetDateLimit(date);}
		
		builder.setPositiveButton("OK",new DialogInterface.OnClickListener(){
			public void onClick(DialogInterface dialog,int which){
				// The chosen year and month are clamped into the allowed range. After the maximum
				// gives the maximum with flag 0, before the minimum gives the minimum with flag 1,
				// and otherwise the picker's value goes out with flag 1. The month is sent
				// 1-based, so the picker's index 2 goes out as 3.
				int y,m,f;
				y=f=m=0;
				Date dialogDate = new Date();
				dialogDate.setYear(date.getYear()-1900);
				dialogDate.setMonth(date.getMonth());
				if(dialogDate.after(s_date_max)){
					y = s_date_max.getYear()+1900;
					m = s_date_max.getMonth();
					f = 0;
				}else if(dialogDate.before(s_date_min)){
					y = s_date_min.getYear()+1900;
					m = s_date_min.getMonth();
					f = 1;
				}else{
					y = date.getYear();
					m = date.getMonth();
					f = 1;
				}
				JNILib.onInputDate(y,m+1,f);
			}
		});
		builder.setNegativeButton("Cancel",new DialogInterface.OnClickListener(){
			public void onClick(DialogInterface dialog,int which){
				// Cancel and a dismissal by back or outside touch both report 0, 0, 0.
				JNILib.onInputDate(0,0,0);
			}
		});
        builder.setOnCancelListener(new DialogInterface.OnCancelListener(){
            public void onCancel(DialogInterface dialog){
                JNILib.onInputDate(0,0,0);
            }
        });
		builder.setTitle(s_date_title);
		builder.show();
	}
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private static void SetDateLimit(DatePicker date){
		date.setMinDate(s_date_min.getTime());
		date.setMaxDate(s_date_max.getTime());
	}
	/**
	 * Returns the s_input_result code described at its declaration.
	 */
	static public int GetDialogStatus(){
		return s_input_result;
	}
    /**
     * Plays the single sound loaded by InitializeSystemSound at half volume on both channels, at
     * priority 0, with no loop and at normal rate; idx does not select a different sound.
     */
    static public void PlaySystemSound(int idx){
        if(own==null)return;
        own.runOnUiThread(new Runnable(){
            @Override
            public void run(){
                m_sys_sound.play(
                        m_sys_sound_id,
                        0.5f,
                        0.5f,
                        0,
                        0,
                        1.0f );
            }
        });
    }

	//////////////////////////////////////////////////////////////////////////////////////////////
	static public String GetAdvID(){
		// Empty until the background lookup in get_adv_id finishes, and it stays empty when the
		// user has limited ad tracking or the lookup fails.
		return s_adv_id;
	}
	/**
	 * Empty until the token request started in InitializePush completes successfully.
	 */
	public static String GetRegisterID(){
		return s_register_id;
	}
	public static String s_register_id = "";

	//////////////////////////////////////////////////////////////////////////////////////////////
	//  Alarm
	public static boolean AlarmStart(int id,String title,String message,int sec,boolean vib){
		// Schedules a wakeup broadcast `sec` seconds from now on the wall clock. API 23 and up
		// uses setExactAndAllowWhileIdle so the alarm also fires in Doze, API 19–22 uses setExact,
		// and older releases use the inexact set. It returns true once the alarm is scheduled and
		// false with no live activity.
		if(own==null)return false;
		PendingIntent pendingIntent = getPendingIntent(id,title,message,vib);
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(System.currentTimeMillis());
		calendar.add(Calendar.SECOND,sec);
		AlarmManager am = (AlarmManager)own.getApplicationContext().getSystemService(Context.ALARM_SERVICE);
		if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.M){
			am.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP,calendar.getTimeInMillis(),pendingIntent);
		}else if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.KITKAT){
			am.setExact(AlarmManager.RTC_WAKEUP,calendar.getTimeInMillis(),pendingIntent);
		}else{
			am.set(AlarmManager.RTC_WAKEUP,calendar.getTimeInMillis(),pendingIntent);
		}
		return true;
	}
	/**
	 * The rebuilt PendingIntent matches the scheduled one because it has the same request code and
	 * target component. PendingIntent matching ignores extras, so the null title and message do
	 * not matter.
	 */
	public static boolean AlarmStop(int id){
		if(own==null)return false;
		PendingIntent pendingIntent = getPendingIntent(id,null,null,false);
		((AlarmManager)own.getSystemService(Context.ALARM_SERVICE)).cancel(pendingIntent);
		return true;
	}
	/**
	 * The alarm id is both the broadcast request code and the "notification_id" extra, so a later
	 * alarm with the same id replaces the earlier one.
	 */
	private static PendingIntent getPendingIntent(int id,String title,String message,boolean vib){
		if(own==null)return null;
		Intent intent = new Intent(own.getApplicationContext(),own.getNotificationClass());
		intent.putExtra("notification_id",id);
		intent.putExtra("title",title);
		intent.putExtra("vib",vib);
		if(message!=null){
			// "<pic>"以降は画像のURL
			String[] parts = message.split("<pic>");
			if(parts.length==2){
				message = parts[0];
				intent.putExtra("image_url",parts[1]);
			}
			intent.putExtra("message",message);
			// Messages longer than 20 characters are cut to 16 plus "...", so a 25-character
			// message becomes 19 characters, while one of exactly 20 is kept whole.
			if(message.length()>20){
				intent.putExtra("short_message",message.substring(0,16)+"...");
			}else{
				intent.putExtra("short_message",message);
			}
		}else{
			intent.putExtra("message",message);
		}
		// FLAG_UPDATE_CURRENT writes the new extras into an existing PendingIntent with the same
		// id, so a rescheduled alarm shows the latest text.
		return PendingIntent.getBroadcast(own,id,intent,PendingIntent.FLAG_UPDATE_CURRENT);
	}

	//////////////////////////////////////////////////////////////////////////////////////////////
	//  Purchase
	public static void QueryDescription(String id){
		// The id reaches the UI-thread query through s_query_id. The answer comes later through
		// onPrice, or immediately as an all-null onProduct when the detail check fails.
		if(own==null)return;
		s_query_id = id;
		own.runOnUiThread(new Runnable(){
			@Override
			public void run(){
				own.queryProduct(s_query_id);
			}
		});
	}
	/**
	 * The id and user travel through statics to queryPurchase on the UI thread; only the id is
	 * used there.
	 */
	public static void QueryPurchase(String id,String user){
		if(own==null)return;
		s_query_id = id;
		s_query_user = user;
		own.runOnUiThread(new Runnable(){
			@Override
			public void run(){
				own.queryPurchase(s_query_id,s_query_user);
			}
		});
	}
	/**
	 * The id and fox flag travel through statics to finalizePurchase on the UI thread.
	 */
	public static void FinalizePurchase(String id,boolean fox){
		if(own==null)return;
		s_finalize_id = id;
		s_finalize_fox = fox;
		own.runOnUiThread(new Runnable(){
			@Override
			public void run(){
				own.finalizePurchase(s_finalize_id,s_finalize_fox);
			}
		});
	}

	//////////////////////////////////////////////////////////////////////////////////////////////
	//  Fox / Adjust
	public static void FoxCheckPoint(int id,int value){}
	/**
	 * These tracking entry points accept calls and do nothing.
	 */
	public static void FoxConnection(boolean flag){}
	public static void FoxEvent(String name,int value){}
	public static void GAIEvent(String category,String action,String label,long value){}
	/**
	 * Revenue is taken from the value stored by the latest FoxToken call, so FoxToken must have
	 * run first or the revenue is 0 JPY. The order id lets Adjust tie the event to the purchase.
	 */
	public static void FoxPurchase(String orderId){
		AdjustEvent event = new AdjustEvent(own.getAdjustPurchaseToken());
		event.setRevenue(s_fox_token_value,"JPY");
		event.setOrderId(orderId);
		Adjust.trackEvent(event);
	}
	/**
	 * Sends an Adjust event named by `name`, with `value` attached as the "value" callback
	 * parameter, and keeps the value for a later FoxPurchase.
	 */
	public static void FoxToken(String name,int value){
		if(own==null)return;
		s_fox_token_name = name;
		s_fox_token_value = value;
		own.runOnUiThread(new Runnable(){
			@Override
			public void run(){
				AdjustEvent event = new AdjustEvent(s_fox_token_name);
				event.addCallbackParameter("value",String.valueOf(s_fox_token_value));
				Adjust.trackEvent(event);
			}
		});
	}

	//////////////////////////////////////////////////////////////////////////////////////////////
	//  YouTube
	static public void OpenYoutube(String id,boolean loop,int x,int y,int w,int h){
		// An id already present keeps its entry and only gets a new frame; a new id gets a new
		// entry. Then on the UI thread every entry is started if it has no view yet, or re-laid
		// out if it has one. The concurrent map allows these puts while the UI thread iterates.
		if(own==null)return;

        YouTubePlaying yp = null;
		if(s_youtube_playing.containsKey(id)){
            yp = s_youtube_playing.get(id);
        }else{
            yp = new YouTubePlaying(id,loop);
            s_youtube_playing.put(id,yp);
        }
        yp.frame(x,y,w,h);
        own.runOnUiThread(new Runnable(){
            @Override
            public void run(){
                for(String key : s_youtube_playing.keySet()){
                    YouTubePlaying yp = s_youtube_playing.get(key);
                    if(!yp.is_started()){
                        yp.start();
                    }else{
                        yp.layout();
                    }
                }
            }
        });
    }
	static public void CloseYoutube(final String id){
		// An empty id marks every entry for closing. Marking only nulls the entry's id; the
		// UI-thread pass then tears down each marked entry that has a view and removes its key.
		if(own!=null){
			if(id.isEmpty()){
				for(String key : s_youtube_playing.keySet()){
					YouTubePlaying yp = s_youtube_playing.get(key);
					yp.set_end();
				}
			}else{
				if(s_youtube_playing.containsKey(id)){
					YouTubePlaying yp = s_youtube_playing.get(id);
					yp.set_end();
				}
			}
			own.runOnUiThread(new Runnable(){
				@Override
				public void run(){
					ArrayList<String> list = new ArrayList<String>();
					for(String key : s_youtube_playing.keySet()){
						YouTubePlaying yp = s_youtube_playing.get(key);
						if(yp.do_end())list.add(key);
					}
					for(String key : list){
						s_youtube_playing.remove(key);
					}
				}
			});
		}
	}
	static public void ResumeYoutube(){
		// Called at the end of onResume so every entry that already has a player resumes.
		for(String key : s_youtube_playing.keySet()){
			YouTubePlaying yp = s_youtube_playing.get(key);
			yp.resume();
		}
	}

	/**
	 * One overlay player for an id, placed at a pixel frame inside mRootLayout. The view is
	 * created in start, and the player object only arrives later in onInitializationSuccess.
	 * Setting _id to null marks the entry for teardown by do_end.
	 */
	static private class YouTubePlaying implements d.c_2,d.b_2 {
		private d _player = null;
        private b.a.a.e.a.e _view = null;
        private String _id = "";
		private boolean _loop = false;
		private int _x,_y,_w,_h;
		public YouTubePlaying(String id,boolean loop){
			_player = null;
			_id = id;
			_loop = loop;
			_view = null;
		}

		/**
		 * Reapplies the stored frame to an existing view; it does nothing before start.
		 */
		public void layout(){
			if(_view==null)return;
			_view.setLayoutParams(createLayoutParams());
			if(_player!=null){
				if(!_player.c()) _player.d();
			}
		}

		/**
		 * Only stores the frame; it takes effect on the next start or layout call.
		 */
		public void  frame(int x,int y,int w,int h){
			_x = x;
			_y = y;
			_w = w;
			_h = h;
		}

		public void resume(){
			if(_player!=null)
				_player.d();
		}

		/**
		 * Marks the entry for removal; the actual teardown waits for do_end on the UI thread.
		 */
		public void set_end(){
			_id = null;
		}
		/**
		 * Returns true only after ending an entry that is both marked and started, and the caller
		 * then removes that key. A marked entry with no view is not ended here.
		 */
		public boolean do_end(){
			if(_id==null && _view!=null){
				end();
				return true;
			}else return false;
		}

		/**
		 * Sizes the view w×h and places it with left and top margins x and y, all in pixels of the
		 * root layout.
		 */
		public RelativeLayout.LayoutParams createLayoutParams(){
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(_w,_h);
			params.leftMargin = _x;
			params.topMargin = _y;
			return params;
		}

		/**
		 * Must run on the UI thread because it adds a view to mRootLayout. The player is delivered
		 * asynchronously to this object's initialization callbacks.
		 */
		public void start(){
			_view = new b.a.a.e.a.e(SprtActivity.own);
			_view.v(SprtActivity.own.getPurchaseKey(),this);
			SprtActivity.own.mRootLayout.addView(_view,createLayoutParams());
		}
		public boolean is_started(){
			return _view!=null;
		}
		/**
		 * The player is detached and released before the view is removed; both fields are nulled
		 * so a second call does nothing.
		 */
		public void end(){
			if(_player!=null){
				_player.e(null);
				_player.release();
				_player = null;
			}
			if(_view!=null){
				SprtActivity.own.mRootLayout.removeView(_view);
				_view = null;
			}
		}
	/////////////////////////////////////////////////////////////////////////////////////////////////////////////
		@Override
		public void onAdStarted(){
		}
		@Override
		public void onError(d.a_2 error){
		}
		@Override
		public void onLoaded(String videoId){
			if(_player!=null) _player.d();
		}
		@Override
		public void onLoading(){
		}
		/**
		 * With looping enabled and a player present the player is told to continue; otherwise the
		 * entry closes itself through CloseYoutube.
		 */
		@Override
		public void onVideoEnded(){
			if(_loop && _player!=null)_player.d();
			else CloseYoutube(_id);
		}
		@Override
		public void onVideoStarted(){
		}
		@Override
		public void onInitializationFailure(d.e provider,b.a.a.e.a.c_2 result){
		}
		/**
		 * A player that arrives after end has nulled the view is ignored. Otherwise the player is
		 * kept, set to chromeless style, given this object as its listener, and loaded with the
		 * entry's id.
		 */
		@Override
		public void onInitializationSuccess(d.e provider,d player,boolean restored){
			if(_view!=null){
				_player = player;
				_player.b(d.d_2.CHROMELESS);
				_player.e(this);
				_player.a(_id);
			}
		}
	}

    ///////////////////////////////////////////////////////////////////////////////////////////////////////////////
	//  setBarVisible
    private static int s_navi_visible = 0;
	/**
	 * An existing OFF file means hidden and an existing DOT file means dot mode; with neither
	 * present the bar is on. setBarVisible keeps at most one of them and navi_onCreate reads them
	 * at launch.
	 */
	private static String NAVI_FLAG_OFF = "navi_visible.flg";
	private static String NAVI_FLAG_DOT = "navi_visible_dot.flg";
	/**
	 * 0 shows the bar, 1 selects dot mode and 2 hides it; other values store nothing and change
	 * nothing. The choice is written to the flag files so the next launch restores it.
	 */
	static public void setBarVisible(int visible){
        if(own==null)return;
        if(own.mView==null)return;
        s_navi_visible = visible;
        own.runOnUiThread(new Runnable(){
            @Override
            public void run(){
                switch(s_navi_visible){
                    case 0:		// on
						own.FlagFile(NAVI_FLAG_OFF,false);
						own.FlagFile(NAVI_FLAG_DOT,false);
                        own.mView.setNaviVisibility(JNIView10.NAVI_VISIBILITY.ON);
                        break;
                    case 1:		// dot
						own.FlagFile(NAVI_FLAG_OFF,false);
						own.FlagFile(NAVI_FLAG_DOT,true);
                        own.mView.setNaviVisibility(JNIView10.NAVI_VISIBILITY.DOT);
                        break;
                    case 2:		// off
						own.FlagFile(NAVI_FLAG_OFF,true);
						own.FlagFile(NAVI_FLAG_DOT,false);
                        own.mView.setNaviVisibility(JNIView10.NAVI_VISIBILITY.OFF);
                        break;
                }
            }
        });

    }
	public static boolean isEnableBarVisible(){
		if     (own==null)return false;
		else if(own.mView==null)return false;
		else return own.mView.isEnableNaviVisibility();
	}
	public static boolean isBarVisible(){
		if(own==null)return false;
		if(own.mView==null)return false;
        return own.mView.getNaviVisibility()==JNIView10.NAVI_VISIBILITY.ON;
	}

    ///////////////////////////////////////////////////////////////////////////////////////////////////////////////
	//  WakeLock
    private static boolean s_wake_lock = false;
	/**
	 * The wanted state goes to the UI thread through s_wake_lock, and SetWakeLock only acts when
	 * it differs from the current state.
	 */
	static public void WakeLock(boolean flag){
        if(own==null)return;
        s_wake_lock = flag;
        own.runOnUiThread(new Runnable(){
            @Override
            public void run(){
                own.SetWakeLock(s_wake_lock);
            }
        });

    }

    ///////////////////////////////////////////////////////////////////////////////////////////////////////////////
	//  Clipboard
    private static String s_clip_str = null;
	/**
	 * Returns true as soon as the copy is queued, before it actually runs on the UI thread.
	 */
	static public boolean SetClipboard(String str){
        if(own==null)return false;
        s_clip_str = str;
        own.runOnUiThread(new Runnable(){
            @SuppressLint("NewApi")
            @Override
            public void run() {
                if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                    copyToClipboard();
                } else {
                    copyToClipboardUnder11();
                }
            }
        });
        return true;
    }

    ///////////////////////////////////////////////////////////////////////////////////////////////////////////////
	//  URLConnection
    ///////////////////////////////////////////////////////////////////////////////////////////////////////////////
	public static int OpenURLConnection(String url,String method,int timeout){
		HttpConn conn = createHttpConn();
		if(conn.OpenHttp(url,method,timeout))return conn.m_id;
		s_conn.remove(Integer.valueOf(conn.m_id));
		return -1;
	}
	/**
	 * Only removes the id from the map; an unknown id is ignored.
	 */
	public static void CloseURLConnection(int id){
		s_conn.remove(Integer.valueOf(id));
	}
	/**
	 * An unknown id gives null here, an empty string from ReadURLConnectionHeader and -1 from
	 * RequestURLConnection.
	 */
	public static byte[] ReadURLConnection(int id){
		HttpConn conn = s_conn.get(id);
		if(conn!=null)return conn.ReadHttp();
		return null;
	}
	public static String ReadURLConnectionHeader(int id){
		HttpConn conn = s_conn.get(id);
		if(conn!=null)return conn.ReadHttpHeader();
		return "";
	}
	public static int RequestURLConnection(int id,String header,byte[] body){
		HttpConn conn = s_conn.get(id);
		if(conn!=null)return conn.RequestHttp(header,body);
		return -1;
	}
	/**
	 * Starting from the current seed, the loop skips ids still in use; with ids 0 and 1 open and
	 * the seed at 0, the new connection gets 2 and the seed moves to 3. The seed only grows, so
	 * closed ids are not reused until it wraps around.
	 */
	private static HttpConn createHttpConn(){
		// 未使用のIDを探す
		while(s_conn.get(s_conn_seed)!=null)s_conn_seed++;
		HttpConn conn = new HttpConn();
		conn.m_id = s_conn_seed;
		s_conn.put(conn.m_id,conn);
		s_conn_seed++;
		return conn;
	}
	/*----------------------------------------------------------------------------------------------------------*/
	public static int GetFreeMemorySize(){
		// Free heap in the current VM, capped at Integer.MAX_VALUE so the int cast cannot wrap.
		long free = Runtime.getRuntime().freeMemory();
		if(free > Integer.MAX_VALUE){ free = Integer.MAX_VALUE; }
		return (int)free;
	}
	/*----------------------------------------------------------------------------------------------------------*/
	public static String GetSystemInfoString(){
		// Builds "BOARD:BOOTLOADER/BRAND/MODEL:MANUFACTURER/RELEASE/" followed by storage free
		// bytes, max, free and total heap, then camera, front, back and vibrator flags. l_free is
		// 0 until folders_onCreate measures it.
		boolean cam=false,back=false,front=false;
		boolean vib=false;
		try{
			// Camera fields are probed below API 14, or when device policy does not disable the
			// camera; otherwise, or if probing throws, they stay false.
			if((Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) || !isEnableCamera()){
				cam=own.mView.existCamera();
				back=own.mView.existCameraBack();
				front=own.mView.existCameraFront();
			}
		}
		catch(Exception ex){ex.printStackTrace();}
		// Vibrator presence is checked only on API 11 and up; older devices report false.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) vib = isEnableVibrator();
		Runtime info = Runtime.getRuntime();

		return
			String.format("%s:%s/%s/%s:%s/%s/%s/%s/%s/%s/%s/%s/%s/%s",
				Build.BOARD,
				Build.BOOTLOADER,
				Build.BRAND,
				Build.MODEL,
				Build.MANUFACTURER,
				Build.VERSION.RELEASE,
				l_free,
				info.maxMemory(),
				info.freeMemory(),
				info.totalMemory(),
				(cam   ?"true":"false"),
				(front ?"true":"false"),
				(back  ?"true":"false"),
				(vib   ?"true":"false")
			);
	}

	/*----------------------------------------------------------------------------------------------------------*/
	private static long l_free = 0;
	/**
	 * Returns true when any device admin has disabled the camera, since getCameraDisabled(null)
	 * checks all admins.
	 */
	@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
	private static boolean isEnableCamera(){
		DevicePolicyManager manager = (DevicePolicyManager)own.getSystemService(Context.DEVICE_POLICY_SERVICE);
		boolean is_camera_off = manager.getCameraDisabled(null);
		if(is_camera_off) return true;
		return false;
	}
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private static boolean isEnableVibrator(){
		Vibrator vib = (Vibrator)own.getSystemService(Context.VIBRATOR_SERVICE);
		if(vib.hasVibrator()){
			return true;
		}
		return false;
	}

    ///////////////////////////////////////////////////////////////////////////////////////////////////////////////
	private static String s_adv_id = "";
    /**
     * Cleared when the GL ES check in InitializeView fails. After that, onResume only shows
     * CPUABORT, onPause skips subsystem work, and the back key finishes the activity.
     */
    private static boolean s_cpu = true;
    /**
     * Non-null when uuid.txt could not be moved into the data directory; it then holds the file's
     * first line. onResume shows it inside UUIDABORT_BEGIN/END and onDestroy skips teardown.
     */
    private static String s_uuid = null;
    /**
     * These statics hand arguments from the static purchase and tracking entry points to their
     * UI-thread Runnables, so overlapping calls see the latest values.
     */
    private static String s_query_id = null;
    private static String s_query_user = null;
    private static String s_finalize_id = null;
    private static boolean s_finalize_fox = false;
    private static String s_fox_token_name = null;
    private static int s_fox_token_value = 0;
	private static String UUIDABORT_BEGIN = "起動に失敗しました。\n何度も失敗する場合は下のコードを\nサポートセンターへお伝えください。\n\n [";
	private static String UUIDABORT_END = "]";
    private boolean checkGCM(){return true;}

    private static String s_version = "";

	/**
	 * Overlay entries keyed by id. It is a concurrent map because static callers add and mark
	 * entries while UI-thread passes iterate and remove them.
	 */
	private static ConcurrentHashMap<String,YouTubePlaying> s_youtube_playing = new ConcurrentHashMap<String,YouTubePlaying>();
    /**
     * A repeating tick on the main thread's Handler, created in onCreate; 33 ms gives about 30
     * ticks per second. Each tick runs onTimer and then queues the next one.
     */
    private class Timer {
        public static final int _update_time = 33;
        private Handler _handler;
        private Runnable _runnable;
        /**
         * The first tick is posted with no delay, so updating starts right at the end of onCreate.
         */
        private void onCreate(){
            _handler = new Handler();
            _runnable = new Runnable(){
                @Override
                public void run(){
                    own.onTimer();
                    _handler.postDelayed(_runnable,_update_time);
                }
            };
            _handler.post(_runnable);
        }
        /**
         * Removing the queued Runnable stops the chain, because each tick only reschedules itself
         * after it runs.
         */
        private void onPause(){
            _handler.removeCallbacks(_runnable);
        }
        private void onResume(){
            // Resuming waits one period before the first tick instead of running immediately. A
            // tick still queued from onCreate is taken off first, so only one loop runs.
            _handler.removeCallbacks(_runnable);
            _handler.postDelayed(_runnable,_update_time);
        }
    }
    private Timer timer = new Timer();

    /**
     * Runs the native update first, then the low-memory check and the sound hook, once per tick.
     */
    private void onTimer(){
        JNILib.update();
        lowmem_onTimer();
        sound_onTimer();
    }

    /**
     * Replays the launch intent through onNewIntent so the native side receives the boot type and
     * Adjust sees any launch URI.
     */
    private void intent_onCreate(){
		onNewIntent(this.getIntent());
    }

    /**
     * Stores versionName for GetVersionString. From API 28 the long version code is cast to int;
     * if the package lookup fails, a RuntimeException is thrown.
     */
    private int getAppVersion(Context context){
        try{
            PackageInfo pi = context.getPackageManager().getPackageInfo(context.getPackageName(),0);
            s_version = pi.versionName;
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.P){
                return (int) pi.getLongVersionCode();
            }else{
                return pi.versionCode;
            }
        }catch(PackageManager.NameNotFoundException e){
            throw new RuntimeException("package not found : "+e);
        }
    }

    /**
     * Records at launch whether other audio is already playing; the first onResume reports this
     * value instead of sampling again.
     */
    private void sound_onCreate(){
        AudioManager am = (AudioManager)getSystemService(AUDIO_SERVICE);
		sound_active = am.isMusicActive();
    }

    private boolean sound_active = false;

    /**
     * Blocks the UI thread for 100 ms during onPause; an interrupt is printed and ignored.
     */
    private void sound_onPause(){
        try{
            Thread.sleep(100,0);
        }
        catch(InterruptedException e){e.printStackTrace();}
    }
    /**
     * Every resume after the first samples the music state again; the first one reuses the
     * onCreate sample. The result goes to the native side as 1 or 0.
     */
    private void sound_onResume(){
		if(!_is_1st_resume){
			AudioManager am = (AudioManager)getSystemService(AUDIO_SERVICE);
			sound_active = am.isMusicActive();
		}
        JNILib.onMusic(sound_active?1:0);
    }

    private boolean _is_mem_alert = false;
    private int lowmem_onTimer_count = 0;

    /**
     * The post-increment makes the check run when the count is a multiple of 256, so on ticks 0,
     * 256, 512 and so on, about every 8.4 s at 33 ms a tick. Only a change in the low-memory state
     * is acted on, and the warning fires only when entering low memory.
     */
    private void lowmem_onTimer(){
        if((lowmem_onTimer_count++&255)!=0)return;

        ActivityManager activityManager = (ActivityManager)getSystemService(ACTIVITY_SERVICE);
        if(activityManager==null)return;
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        activityManager.getMemoryInfo(memoryInfo);
        // 一定間隔で監視(256フレームに一度＝一度の処理は軽め)
		if(_is_mem_alert!=memoryInfo.lowMemory){
            if(memoryInfo.lowMemory)JNILib.onMemWarn();
            _is_mem_alert = memoryInfo.lowMemory;
        }
    }

    private void sound_onTimer(){
    }

    /**
     * Reads the advertising id off the main thread in an AsyncTask. The id is stored only when
     * limit-ad-tracking is off, and any of the caught failures leaves s_adv_id as it was.
     */
    private void get_adv_id(){
		new AsyncTask<Void,Void,String>(){
			@Override
			protected String doInBackground(Void...params){
				try{
					AdvertisingIdClient.Info adInfo = AdvertisingIdClient.getAdvertisingIdInfo(getApplicationContext());
					boolean isLAT = adInfo.isLimitAdTrackingEnabled();
					if(!isLAT){s_adv_id = adInfo.getId();}
				}catch(e googleEx){
					Log.e(TAG,"GooglePlayServices not available.");
					googleEx.printStackTrace();
				}catch(f googleEx){
					googleEx.printStackTrace();
				}catch(IOException ex){
					ex.printStackTrace();
				}
				return s_adv_id;
			}
		}.execute(null,null,null);
    }
	/**
	 * The OFF flag takes precedence over DOT. With neither file present the bar is shown. mView
	 * must exist here, which onCreate ensures by returning early when InitializeView fails.
	 */
	private void navi_onCreate(){
		if(isFlagFile(NAVI_FLAG_OFF))own.mView.setNaviVisibility(JNIView10.NAVI_VISIBILITY.OFF);
		else
		if(isFlagFile(NAVI_FLAG_DOT))own.mView.setNaviVisibility(JNIView10.NAVI_VISIBILITY.DOT);
		else
			own.mView.setNaviVisibility(JNIView10.NAVI_VISIBILITY.ON);
	}

    /**
     * Next candidate connection id for createHttpConn; it only increases.
     */
    private static int s_conn_seed = 0;
    private static ConcurrentHashMap<Integer,HttpConn> s_conn = new ConcurrentHashMap<Integer,HttpConn>();

//////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    private void telephony_onResume(){
    	// Signal updates are received only between onResume and onPause; telephony_onPause stops
    	// them with LISTEN_NONE.
    	_telephonyManager.listen(_phoneStateListener,PhoneStateListener.LISTEN_SIGNAL_STRENGTHS);
    }
    private void telephony_onPause(){
    	_telephonyManager.listen(_phoneStateListener,PhoneStateListener.LISTEN_NONE);
    }

    /**
     * Must run after InitializeView, because the orientation listener reports rotations to mView.
     * It also has to come before folders_onCreate, which calls Backup and needs _backupManager.
     */
    private void InitializeManagers(){
		_backupManager = new BackupManager(this);
        _powerManager = (PowerManager) getSystemService(POWER_SERVICE);
        _connectivityManager = (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
        _wifiManager = (WifiManager)getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        _telephonyManager = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
        _phoneStateListener = new PhoneStateListener(){
        	@Override
        	public void onSignalStrengthsChanged(SignalStrength signalStrength){
    			// asu is zeroed first, so a missing connectivity manager, no active network or an
    			// unrelated network type all leave it at 0.
    			asu=0;
    			if(_connectivityManager==null)return;
                NetworkInfo networkInfo = _connectivityManager.getActiveNetworkInfo();
                if(networkInfo==null)return;
                if(networkInfo.getType() == ConnectivityManager.TYPE_WIFI && networkInfo.isConnected()){
                    if(_wifiManager.getWifiState() == WifiManager.WIFI_STATE_ENABLED){
                    	// Converts Wi-Fi RSSI in dBm to the 0–31 scale. -65 dBm gives round(48/2)
                    	// = 24, and -50 dBm gives round(31.5) = 32, which the clamp below lowers
                    	// to 31.
                    	asu = Math.round( (_wifiManager.getConnectionInfo().getRssi() + 113.0f) / 2.0f );		// 0(0%)-（113dbm)-31(100%)
                    }
                }else
                if(networkInfo.getType() == ConnectivityManager.TYPE_MOBILE && networkInfo.isConnected()){
                    if(signalStrength.isGsm()){
                    	// The GSM strength is already on the asu scale, so it is used as is.
                    	asu = signalStrength.getGsmSignalStrength();
                    }else {
						// For CDMA devices the EVDO dBm is preferred when negative, then the CDMA
						// dBm; with neither, -113 dBm maps to 0. For example, -85 dBm gives
						// round(28/2) = 14.
						asu = -113;
						int evdo = signalStrength.getEvdoDbm();
						if (evdo < 0) {
							asu = evdo;
						} else {
							int cdma = signalStrength.getCdmaDbm();
							if (cdma < 0) asu = cdma;
						}
						asu = Math.round((asu + 113.0f) / 2.0f);
					}
                }
                // Clamps every path into 0–31 so GetSignalLevel stays within 0.0–1.0.
                if(asu<0)   asu=0;
                if(asu>31)  asu=31;
        	}
        };
        
        // The current rotation must be read before OrientationLock, which uses it to choose
        // between landscape and reverse landscape when restoring the saved lock.
        _currentOrientation = getWindowManager().getDefaultDisplay().getRotation();
        OrientationLock(isFlagFile(FLAG_ORIENTATION_LOCK));
        _orientationListener = new OrientationEventListener(this){
            @Override
            public void onOrientationChanged(int orientation){
				// The rotation policy is reapplied on every sensor callback, so changes to the
				// system auto-rotate setting take effect without a resume.
				Orientation();		// 画面回転ポリシー処理
    		    if(mView!=null){
        			if(orientation!=OrientationEventListener.ORIENTATION_UNKNOWN){
        				final Display disp = getWindowManager().getDefaultDisplay();
        				
        				// Only a change in display rotation is forwarded. Rotation constants 0–3
        				// become 0, 90, 180 and 270 degrees for the view.
        				if(_currentOrientation != disp.getRotation()){	//回転を検出
        					_currentOrientation = disp.getRotation();
	        				//角度
        					int deg = _currentOrientation*90;
	        				//SurfaceView 側へ画面の向き変更を通知
	        				mView.setScreenRotation(deg);
        				}
        			}
        		}
            }
        };
    }
    /**
     * Only drops the references; the phone listener was already unregistered in onPause.
     */
    private void DestroyManagers(){
        _powerManager = null;
        _connectivityManager = null;
        _wifiManager = null;
        _telephonyManager = null;
        _phoneStateListener = null;
    }

    /**
     * Creates the notification channel first, then asks for the messaging token asynchronously.
     * The completion callback fills s_register_id, so GetRegisterID stays empty until then.
     */
    private boolean InitializePush()
    {
		InitializeNotificationChannel();
    	// FCMの登録IDを取得
		FirebaseMessaging.d().e().b(new c_2<String>(){
			@Override
			public void onComplete(h<String> task){
				if(task.n()){
					s_register_id = task.j();
				}
			}
		});

        return true;
    }
    private void DestroyPush(){
        DestroyNotificationChannel();
    }

    /**
     * Hook for subclasses, called from folders_onCreate with the working directory after the uuid
     * handling; the base version does nothing.
     */
    protected void RestoreBackup(String path){}
    /**
     * Copies uuid.txt from the data directory to files/uuid.bak when the backup is missing or
     * older. The || short-circuits, so CollectBackup only runs when no uuid copy was made. Either
     * result being true asks the system to schedule a backup.
     */
    public void Backup(){
        if(CopyFile(_important_path+"/uuid.txt",this.getFilesDir().getPath()+"/uuid.bak",false)
                || CollectBackup(_cur_path))_backupManager.dataChanged();
    }

    /**
     * Returns true only when a copy or move actually happened. It returns false for paths that are
     * equal ignoring case, for a missing source, or when the destination exists and is not older.
     * With del set, a rename is tried first, then a byte copy, and after a successful copy the
     * source is deleted.
     */
    static protected boolean CopyFile(String fn1,String fn2,boolean del){
        if(fn1.equalsIgnoreCase(fn2))return false;
        File file1 = new File(fn1);
        File file2 = new File(fn2);
        if(file1.exists()==false)return false;
        if(file2.exists()==false || file1.lastModified()>file2.lastModified()){
            boolean copied = false;
            if(del)copied = file1.renameTo(file2);  //リネームを試行
            if(copied==false)copied = FileCopy(file1,file2);
            if(copied && del){
                file1.delete();
            }
            return copied;
        }
        return false;
    }
    /**
     * Returns true when nothing needs doing (same path, no source, or the destination already
     * exists), and false only when both rename and copy fail. folders_onCreate treats false as a
     * fatal startup error.
     */
    static protected boolean MoveFileNoExist(String fn1,String fn2){
        if(fn1.equalsIgnoreCase(fn2))return true;
        File file1 = new File(fn1);
        File file2 = new File(fn2);
        if(file1.exists()==false)return true;
        if(file2.exists()==true)return true;
        boolean copied = false;
        copied = file1.renameTo(file2);  //リネームを試行
        if(copied==false)copied = FileCopy(file1,file2);
        if(copied){
            file1.delete();
        }
        return copied;
    }

    /**
     * Copies the top-level files of sfn into dfn when newer, skipping names that start with '_';
     * subdirectories are not visited.
     */
    static private void MirrorFiles(String sfn,String dfn){
        File dir = new File(sfn);
        File[] files = dir.listFiles();
        if(files==null)return;
        for(int n=0;n<files.length;n++){
            String fname = files[n].getName();
            if(files[n].isFile() && fname.charAt(0)!='_'){
                CopyFile(dir.getPath()+"/"+fname,dfn+"/"+fname,false);
            }
        }
    }
    /**
     * Moves top-level files like MirrorFiles does, but also leaves uuid.txt in place.
     */
    static private void MoveFiles(String sfn,String dfn){
        File dir = new File(sfn);
        File[] files = dir.listFiles();
        if(files==null)return;
        for(int n=0;n<files.length;n++){
            String fname = files[n].getName();
            if(files[n].isFile() && fname.charAt(0)!='_' && !fname.equals("uuid.txt")){
                CopyFile(dir.getPath()+"/"+fname,dfn+"/"+fname,true);
            }
        }
    }

    /**
     * Streams the whole file with one transferTo call. Any IOException prints and returns false,
     * and both channels are closed in every case.
     */
    static private boolean FileCopy(File file1,File file2){
        FileChannel channel1=null;
        FileChannel channel2=null;
        try{
            channel1 = new FileInputStream(file1).getChannel();
            channel2 = new FileOutputStream(file2).getChannel();
            channel1.transferTo(0,channel1.size(),channel2);
        }catch(IOException e){
            e.printStackTrace();
            return false;
        }finally{
            if(channel1!=null){
                try{ channel1.close(); }catch(IOException e){}
            }
            if(channel2!=null){
                try{ channel2.close(); }catch(IOException e){}
            }
        }
        return true;
    }
    /**
     * Returns only the first line. An empty file gives null from readLine, and any exception
     * leaves the result as "".
     */
    static private String FileRead(String fn1){
        String ret="";
        try{
            FileInputStream is = new FileInputStream(new File(fn1));
            InputStreamReader isr = new InputStreamReader(is);
            BufferedReader reader = new BufferedReader(isr);
            ret = reader.readLine();
            reader.close();
        }catch(Exception ex){
            ex.printStackTrace();
        }
        return ret;
    }
    /**
     * Hook for subclasses to gather extra backup data from the working directory. Returning true
     * triggers dataChanged; the base version never does.
     */
    protected boolean CollectBackup(String path){
        return false;
    }

    /**
     * Chooses the working and cache areas by install location: an app installed on external
     * storage works on the external files and cache dirs, with internal storage as the secondary
     * area, and otherwise the reverse. If reading the application info throws, setup stops before
     * JNILib.sysinit.
     */
    private void folders_onCreate(){
        boolean second = false;
        try{
            ApplicationInfo ainfo = this.getApplicationInfo();
            int flags = ainfo.flags;
            second = (ApplicationInfo.FLAG_EXTERNAL_STORAGE&flags)==ApplicationInfo.FLAG_EXTERNAL_STORAGE;
            flags += 0x4000;
            ainfo.flags = flags;
        }catch(Exception ex){
            return;
        }

        File ftarget,fcache,fsub,fdata,fshot,fdownload;

        // 内蔵
        File fphone = this.getFilesDir();
        // 外付け
        File fsdcard = this.getExternalFilesDir(null);
        // 内蔵
        File fpcache = this.getCacheDir();
        // 外付け
        File fscache = this.getExternalCacheDir();
        fshot = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        fdownload = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        fdata = this.getDir("data",Context.MODE_PRIVATE);

        // 外部ストレージにインストールされている場合は外付けを作業領域にする
        if(second){ ftarget=fsdcard; fcache=fscache; fsub=fphone; }
        else      { ftarget=fphone; fcache=fpcache; fsub=fsdcard; }

        // The chosen working, cache, data and pictures directories are created up front; the
        // secondary directory is not.
        ftarget.mkdirs();
        fcache.mkdirs();
        fdata.mkdirs();
        fshot.mkdirs();

        // uuidをdata領域へ移す。移せなければ起動エラー
        if(!MoveFileNoExist(
            ftarget.getPath()+"/uuid.txt",
            fdata.getPath()+"/uuid.txt")){ s_uuid=FileRead(ftarget.getPath()+"/uuid.txt"); return;}

        // Reached only when uuid.txt already sits in the data directory or the move succeeded. If
        // the move fails, s_uuid takes the file's first line, setup stops before sysinit, and
        // onResume shows the abort message.
        _important_path = fdata.getPath();
        _cur_path       = ftarget.getPath();

        // Backup runs before the restore step, so an existing uuid.txt is copied out first. The
        // next call only restores uuid.bak into the data directory when uuid.txt is missing there.
        Backup();
        MoveFileNoExist(
            fphone.getPath()+"/uuid.bak",
            fdata.getPath()+"/uuid.txt");

        RestoreBackup(ftarget.getPath());

        FindFiles(getFilesDir().getPath(),null,true);
        FindFiles(getExternalFilesDir(null).getPath(),null,true);
        FindFiles(getCacheDir().getPath(),null,true);
        FindFiles(getExternalCacheDir().getPath(),null,true);
        FindFiles(fdata.getPath(),null,true);

        Intent di = this.getIntent();
        this.onNewIntent(di);
		// Free bytes on the working area's volume, reported later in GetSystemInfoString.
		l_free = ftarget.getFreeSpace();
        // Hands the native side all six directory paths, each ending in "/", plus the launch
        // intent's "Resource" extra, which may be null.
        JNILib.sysinit(ftarget.getPath()+"/",fcache.getPath()+"/",fdata.getPath()+"/",fsub.getPath()+"/",fshot.getPath()+"/",fdownload.getPath()+"/",di.getStringExtra("Resource"));
    }

    /**
     * Recursion depth of FindFiles, raised on entry and lowered on exit.
     */
    private static int pathdeep = 0;
    /**
     * Collects full paths of files under parent. A null name matches every file; otherwise
     * String.matches needs the whole name to fit the regex, so ".*\\.png" matches "a.png" but
     * "png" does not. Subdirectories are entered only when is_guide is true.
     */
    static private ArrayList<String> FindFiles(String parent,String name,boolean is_guide){
        pathdeep++;
        String lod = "";
        for(int n=1;n<pathdeep;n++)lod += "  ";

        File file = new File(parent);
        ArrayList<String> list = new ArrayList<String>();
        File[] files = file.listFiles();
        if(files!=null){
            for(int n=0;n<files.length;n++){
                if(files[n].isDirectory()){
                    if(is_guide){
                        list.addAll(FindFiles(files[n].getPath(),name,is_guide));
                    }
                }else {
                    String fname = files[n].getName();
                    if(name==null || fname.matches(name)){
                        list.add(file.getPath()+"/"+fname);
                    }
                }
            }
        }
        pathdeep--;
        return list;
    }

    ///////////////////////////////////////////////////////////////////////////////////////////////////////////////
    @SuppressLint("SdCardPath")
    @Override
    public void onCreate(Bundle savedInstanceState){
        // `own` is set before anything else so static helpers called during setup find the
        // activity. If InitializeView fails, the rest of setup is skipped; onResume then shows the
        // CPU abort message when s_cpu was cleared. The timer and JNILib.start come last, after
        // the folders are passed to the native side.
        own = this;
        super.onCreate(savedInstanceState);
		sound_onCreate();		// 起動時の音楽再生状況のチェック
        getAppVersion(this);
		if(!InitializeView())return;
		InitializeManagers();
		InitializeIab();
		InitializePush();
        InitializeSystemSound();
        get_adv_id();

        folders_onCreate();
        intent_onCreate();
        navi_onCreate();

		timer.onCreate();
        JNILib.start();
    }

    @Override
    protected void onResume(){
        // The abort checks come first and return early, so in an abort state no subsystem resumes
        // and only the dialog is shown.
        _is_pausing =false;
        super.onResume();
        if(!s_cpu){abortdialog(CPUABORT,true);return;}
        if(s_uuid!=null){
            abortdialog(UUIDABORT_BEGIN+s_uuid+UUIDABORT_END,true);
            return;
        }
        // Every subsystem that onPause stops is resumed here. The view and native side resume
        // before the timer restarts ticks, and billing and overlays resume last.
        wakelock_onResume();
		orientation_onResume();
        sound_onResume();
		sensor_onResume();
        if(_audioRecorder!=null)_audioRecorder.onResume();
        telephony_onResume();
        notification_onResume();
		mView.onResume();
		JNILib.onResume();
        timer.onResume();
		onResumeIab();
		_is_1st_resume = false;
		ResumeYoutube();
	}

    @Override
    protected void onPause(){
        // In an abort state, cancelling the dialog runs its cancel listener, which finishes the
        // activity when s_abort_finish is set.
        if(!s_cpu || s_uuid!=null){
            if(s_abort_dlg!=null){
                s_abort_dlg.cancel();
                s_abort_dlg=null;
            }
            super.onPause();
            return;
        }
        // The timer stops first so no native update runs during pause. The wake lock is released
        // but its wanted state is kept, and a backup is attempted at the end.
        super.onPause();
        timer.onPause();
		JNILib.onPause();
		mView.onPause();
		_is_pausing =true;
		orientation_onPause();
        telephony_onPause();
        sensor_onPause();
        sound_onPause();
        wakelock_onPause();
        if(_audioRecorder!=null)_audioRecorder.onPause();

        Backup();
    }

    /**
     * A missing "boot" extra is sent as -1. setIntent makes getIntent return this latest intent
     * afterwards.
     */
    @Override public void onNewIntent(Intent intent){
        super.onNewIntent(intent);
        if(intent!=null){
            int boot = intent.getIntExtra("boot",-1);
            JNILib.boottype(boot);
        }
        Adjust.appWillOpenUrl(intent.getData(),getApplicationContext());
        setIntent(intent);
    }

    /**
     * The native side is told to shut down before anything is released. When uuid setup failed,
     * teardown is skipped. `own` is cleared last, so static calls made during teardown still reach
     * this activity.
     */
    @Override public void onDestroy(){
        JNILib.onShutdown(true);
        if(s_uuid==null){
            DestroyIab();
            DestroySystemSound();
            DestroyPush();
            DestroyIab();
            DestroyManagers();
            DestroyView();
        }
        super.onDestroy();
		own = null;
    }

    @Override
    public boolean onKeyUp(int keyCode,KeyEvent event){
        // Back is always consumed. During normal running it goes to the native side; in an abort
        // state it finishes the activity.
        if(keyCode==KeyEvent.KEYCODE_BACK){
			if(s_cpu && s_uuid==null){
				// バックキー イベント処理
				JNILib.onKeyBack();
			}else{
				finish();
			}
			return true;
        }
        return super.onKeyUp(keyCode,event);
    }

    @Override public void onLowMemory(){
        super.onLowMemory();
    }

    ///////////////////////////////////////////////////////////////////////////////////////////////////////////////
	// SensorEventListener
	///////////////////////////////////////////////////////////////////////////////////////////////////////////////
	public void Sensor(boolean flag){
		// Only acts on a change of state. Turning on registers five sensors, with orientation at
		// UI rate and the others at game rate; turning off unregisters this listener from all of
		// them.
		if(_is_sens!=flag){
			_sens = (SensorManager)getSystemService(SENSOR_SERVICE);
			if(_sens!=null){
				if(flag){
					_sens.registerListener(this,_sens.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),SensorManager.SENSOR_DELAY_GAME);
					_sens.registerListener(this,_sens.getDefaultSensor(Sensor.TYPE_GYROSCOPE),SensorManager.SENSOR_DELAY_GAME);
					_sens.registerListener(this,_sens.getDefaultSensor(Sensor.TYPE_ORIENTATION),SensorManager.SENSOR_DELAY_UI);
					_sens.registerListener(this,_sens.getDefaultSensor(Sensor.TYPE_GRAVITY),SensorManager.SENSOR_DELAY_GAME);
					_sens.registerListener(this,_sens.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD),SensorManager.SENSOR_DELAY_GAME);
				}else{
					_sens.unregisterListener(this);
				}
			}
			_is_sens = flag;
		}
	}

	/**
	 * major is -1 for rotations 180 and 270, so axis values are sign-flipped to match reverse
	 * landscape. After the per-type dispatch, accelerometer and gyroscope events are also sent to
	 * the VR path with axes remapped as x=-y, y=x, z=z.
	 */
	@Override
	public void onSensorChanged(SensorEvent event){
		int major = getWindowManager().getDefaultDisplay().getRotation() >= Surface.ROTATION_180 ?-1:1;
		float rxP, ryP, rzP;
		switch(event.sensor.getType()){
			case Sensor.TYPE_ACCELEROMETER:
				_accel = event.values.clone();
                // Sends the change since the previous sample, scaled by 0.1; an x moving from 0.2
                // to 1.2 sends 0.1.
                JNILib.onSensorAccel( (_accel[0]-_accel_tmp[0])*0.1f, (_accel[1]-_accel_tmp[1])*0.1f, (_accel[2]-_accel_tmp[2])*0.1f );
                _accel_tmp = _accel.clone();
				break;
			case Sensor.TYPE_GYROSCOPE:
				_rot = event.values.clone();
				JNILib.onSensorRot(_rot[0]*major,_rot[1]*major,_rot[2]*major);
				break;
			// The averages use values[1] for yaw (negated), values[2] for pitch and values[0] for
			// roll. For example, four yaw samples of 10, 20, 30 and 40 degrees average to 25°,
			// about 0.436 rad. The history then shifts so the current event becomes _pry.
			case Sensor.TYPE_ORIENTATION:
				// 直近4回分の平均をラジアンに変換
				double yaw = Math.toRadians((_pry[1]+_pry2[1]+_pry3[1]+event.values[1])*0.25)*major*-1.0;
				double pit = Math.toRadians((_pry[2]+_pry2[2]+_pry3[2]+event.values[2])*0.25)*major;
				double rol = Math.toRadians((_pry[0]+_pry2[0]+_pry3[0]+event.values[0])*0.25)*major;
				JNILib.onSensorPry((float)yaw,(float)pit,(float)rol);
				_pry3 = _pry2.clone();
				_pry2 = _pry.clone();
				_pry = event.values.clone();
				break;
			case Sensor.TYPE_GRAVITY:
				_gra = event.values.clone();
				// Only x and y follow the rotation sign; z is sent unchanged.
				JNILib.onSensorGra(_gra[0]*major,_gra[1]*major,_gra[2]);
				break;
			case Sensor.TYPE_MAGNETIC_FIELD:
				_gauss = event.values.clone();
				JNILib.onSensorGauss(_gauss[0],_gauss[1],_gauss[2]);
				break;
		}

		long time_ns = System.nanoTime();
		rxP =-event.values[1];
		ryP = event.values[0];
		rzP = event.values[2];
		if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER)
		{
			JNILib.onVrProcessAcc(rxP,ryP,rzP,event.timestamp);
		}
		else if (event.sensor.getType() == Sensor.TYPE_GYROSCOPE)
		{
			JNILib.onVrProcessGyro(rxP,ryP,rzP,event.timestamp,time_ns);
		}

	}
	/////////////////////////////////////////////////////////////////////////////////////////////////////////////
	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy){
	}
	
    ///////////////////////////////////////////////////////////////////////////////////////////////////////////////
	private boolean InitializeView(){
		// On API 28 and up the window extends into short-edge display cutouts. The GL ES check
		// must pass before any view is built, and the DPI is read first because no view exists
		// yet.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.P){
			WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
			layoutParams.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
			getWindow().setAttributes(layoutParams);
		}
		ActivityManager am = (ActivityManager)getSystemService(ACTIVITY_SERVICE);
		if(am==null)return false;
		final ConfigurationInfo cinfo = am.getDeviceConfigurationInfo();
		if(cinfo==null)return false;
		final int rev = cinfo.reqGlEsVersion;
        // reqGlEsVersion holds the major version in the upper 16 bits, so 0x00020000 is ES 2.0;
        // anything lower clears s_cpu and stops setup.
        if(rev<0x00020000){s_cpu = false;return false;}

        int dpi = GetScreenDPI();
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT){
	    	// API 19 and up builds a JNIView and older releases a JNIView10; both are held through
	    	// the JNIView10 field.
	    	if((mView=new JNIView(
		    	this, getApplication(), true, 24, 0, dpi)
	    	)==null){
		    	mView=new JNIView(
	    			this, getApplication(), false, 16, 0, dpi);
	    	}
		}else{
	    	if((mView=new JNIView10(
		    	this, getApplication(), true, 24, 0, dpi)
	    	)==null){
		    	mView=new JNIView10(
	    			this, getApplication(), false, 16, 0, dpi);
	    	}
		}
		if(mView==null)return false;
	    
		// The view sits inside a RelativeLayout so overlay views can later be positioned over it
		// with margins.
		mRootLayout = new RelativeLayout(this);
		mRootLayout.addView(mView);
		setContentView(mRootLayout.getRootView());
		return true;
	}

	///////////////////////////////////////////////////////////////////////////////////////////////////////////////
	private void InitializeIab()
	{
		// The SprtPurchase object is created once and reused, and is initialized with this
		// activity as both context and listener.
		if(own==null)return;
		if(mPurchase==null)mPurchase = new SprtPurchase();
		mPurchase.Initialize(own,this);
	}
	private SprtPurchase mPurchase = null;
	/**
	 * Ids whose purchase flow was started by queryPurchase. onPurchase uses the list to tell
	 * requested results from purchases that arrive unasked.
	 */
	private List<String> mPurchaseQuery = new ArrayList<String>();
	private void onResumeIab(){
		if(mPurchase!=null)mPurchase.onResume();
	}
    /**
     * When CheckDetail refuses, an all-null product is reported at once; otherwise the answer
     * arrives later through onPrice.
     */
    private void queryProduct(String id)
    {
        if(!mPurchase.CheckDetail(id)){
            mPurchase.PrintLog("queryProduct:false");
            JNILib.onProduct(null,null,null,null);
        }
    }
    @Override
    public void onPrice(SkuDetails skuDetails)
    {
        // Forwards four detail fields to the native side; a null detail object gives an all-null
        // report.
        if(skuDetails!=null) JNILib.onProduct(skuDetails.d(),skuDetails.e(),skuDetails.a(),skuDetails.c());
        else JNILib.onProduct(null,null,null,null);
    }
	private void finalizePurchase(String id,boolean is_fox){
		mPurchase.PrintLog("finalizePurchase");
        // The fox flag is recorded before consuming. onConsume reads it to decide whether to send
        // the purchase event.
        s_consume_fox = is_fox;
        if(!mPurchase.Consume(id)) {
            mPurchase.PrintLog("finalizePurchase:false");
        }
	}
	/**
	 * Fox flag for the next consume, read by onConsume.
	 */
	private boolean s_consume_fox = false;
	@Override
	public void onConsume(Purchase purchase){
		if(s_consume_fox) FoxPurchase(purchase.b());
	}
    ///////////////////////////////////////////////////////////////////////////////////////////////////////////////
	private void queryPurchase(String id,String token)
	{
        // The id is queued before starting the flow so that onPurchase recognizes the result. If
        // the flow cannot start, -1 is reported and the id is removed again.
        mPurchaseQuery.add(id);
		if(!mPurchase.Purchase(id)){
			mPurchase.PrintLog("queryPurchase:false");
            JNILib.onPurchase(null,-1,"",null);
            mPurchaseQuery.remove(id);
		}
	}
	/**
	 * Result codes sent to the native side: 0 with the id, base64 data and a third field when the
	 * state is 1; 2 for any other state; -1 for a null purchase. A purchase whose id was never
	 * queued goes to onPurchaseRecover instead and leaves the queue as it is.
	 */
	@Override
	public void onPurchase(Purchase purchase)
	{
        int result = 0;
        if(purchase!=null) {
            if (!mPurchaseQuery.contains(purchase.g())){
                mPurchase.PrintLog("onPurchase:contains = false:"+purchase.g());
                JNILib.onPurchaseRecover(purchase.g(),Base64.encodeToString(purchase.c().getBytes(),Base64.DEFAULT),purchase.f());
                return;
            }
            mPurchaseQuery.remove(purchase.g());
            if (purchase.d() == 1){
                JNILib.onPurchase(purchase.g(),0,Base64.encodeToString(purchase.c().getBytes(),Base64.DEFAULT),purchase.f());
                return;
            } else {
                result = 2;
                mPurchase.PrintLog("onPurchase:state not purchased:"+purchase.d());
            }
        } else {
            result = -1;
            mPurchase.PrintLog("onPurchase:null");
        }
        JNILib.onPurchase(null,result,"",null);
    }
    /**
     * Each purchase in the list goes through onPurchase; the query list is then cleared, so ids
     * still waiting get no separate result.
     */
    @Override
    public void onPurchaseList(List<Purchase> purchases){
        if(purchases!=null){
            mPurchase.PrintLog("onPurchaseList:"+purchases.size());
            for(Purchase purchase : purchases){
                onPurchase(purchase);
            }
        }else{
			mPurchase.PrintLog("onPurchaseList:null");
            JNILib.onPurchase(null,-1,"",null);
        }
        mPurchaseQuery.clear();
    }
	/**
	 * Destroying sets mPurchase to null, so a repeated call finds nothing and does nothing.
	 */
	private void DestroyIab()
	{
		if(mPurchase!=null){
			mPurchase.Destroy();
			mPurchase=null;
		}
	}
	///////////////////////////////////////////////////////////////////////////////////////////////////////////////
	private static SoundPool m_sys_sound = null;
	/**
	 * Sound id returned by load, which PlaySystemSound plays; the pool has 2 streams.
	 */
	private static int m_sys_sound_id = 0;
	private void InitializeSystemSound()
	{
        int type = AudioManager.STREAM_SYSTEM;
        try{
            // Reads a hidden stream constant by reflection when the platform has it; any failure
            // leaves STREAM_SYSTEM.
            type = Class.forName("android.media.AudioSystem").getDeclaredField("STREAM_SYSTEM_ENFORCED").getInt(null);
        }catch(Exception ex){}
        m_sys_sound = new SoundPool(2,type,0);
        m_sys_sound_id = m_sys_sound.load("/system/media/audio/ui/camera_click.ogg",1);
	}
	/**
	 * Also releases the audio recorder when StartAudioRecord created one.
	 */
	private void DestroySystemSound()
	{
		if(m_sys_sound!=null)m_sys_sound.release();
		if(_audioRecorder!=null)_audioRecorder.Release();
	}

	/////////////////////////////////////////////////////////////////////////////////////////////////////////////////
	//  WakeLock処理
	/////////////////////////////////////////////////////////////////////////////////////////////////////////////////
	private void SetWakeLock(boolean flag)
	{
		// Only acts on a change of state. Acquiring uses a screen-bright lock with
		// ON_AFTER_RELEASE on API 13 and up, and a partial lock below that.
		if(_is_wake_lock!=flag){
			PowerManager.WakeLock wk=_wake_lock;
			if(flag){
				if(wk==null){
					if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.HONEYCOMB_MR2){
						_wake_lock = _powerManager.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK
							|PowerManager.ON_AFTER_RELEASE,TAG);
					}else{
						_wake_lock = _powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK,TAG);
					}
					_wake_lock.acquire();
				}
			}else{
				if(wk!=null){
					wk.release();
					_wake_lock = null;
				}
			}
			_is_wake_lock = flag;
		}
	}

	/////////////////////////////////////////////////////////////////////////////////////////////////////////////
	private void wakelock_onPause()
	{
		// Releases the lock object but leaves _is_wake_lock set, so wakelock_onResume knows to
		// acquire a new one.
		if(_is_wake_lock){
			if(_wake_lock!=null){
				_wake_lock.release();
				_wake_lock = null;
			}
		}
	}
	private void wakelock_onResume()
	{
		// The re-acquired lock on API 13 and up is screen-bright without the ON_AFTER_RELEASE flag
		// that SetWakeLock adds.
		if(_is_wake_lock && _wake_lock==null){
			if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.HONEYCOMB_MR2){
				_wake_lock = _powerManager.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK,TAG);
			}else{
				_wake_lock = _powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK,TAG);
			}
			_wake_lock.acquire();
		}
	}


	/////////////////////////////////////////////////////////////////////////////////////////////////////////////
	private void sensor_onPause()
	{
		Sensor(false);
	}
	private void sensor_onResume()
	{
		// While the native side reports the AR mode as running, sensors stay off on resume.
		if(JNILib.SmartArIsRun())return;
		Sensor(true);
	}

	/////////////////////////////////////////////////////////////////////////////////////////////////////////////
	private void abortdialog(String msg,final boolean finish)
	{
		// The dialog has no buttons; only a cancel, by back, outside touch or onPause, closes it,
		// and that finishes the activity when `finish` is true.
		if(own!=null){
			s_abort_message = msg;
			s_abort_finish = finish;
			own.runOnUiThread(new Runnable(){
				@Override
				public void run(){
					AlertDialog.Builder alertDialog=new AlertDialog.Builder(own);
					alertDialog.setOnCancelListener(new DialogInterface.OnCancelListener(){
						@Override
						public void onCancel(DialogInterface dialog){
							if(s_abort_finish)
								own.finish();
						}
					});
					alertDialog.setMessage(s_abort_message);
					s_abort_dlg=alertDialog.create();
					s_abort_dlg.show();
				}
			});
		}
	}
	private void DestroyView()
	{
		mView = null;
		mRootLayout = null;
	}

	/////////////////////////////////////////////////////////////////////////////////////////////////////////////
	private void orientation_onResume()
	{
		// The policy is applied right away on resume instead of waiting for the first orientation
		// event.
		if(_orientationListener!=null)_orientationListener.enable();
		Orientation(); // 画面回転ポリシー処理
	}
	private void orientation_onPause()
	{
		if(_orientationListener==null)return;
		_orientationListener.disable();
	}
    private void Orientation()
    {
        // A system auto-rotate setting of 0 means rotation is off. In that case, or with the lock
        // on, the stored landscape direction is requested; otherwise sensor landscape lets the
        // device flip between both landscapes.
        int rotate = Settings.System.getInt(getContentResolver(),Settings.System.ACCELEROMETER_ROTATION,0);
        setRequestedOrientation(s_orientation_lock || rotate==0?s_orientation_dir:ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
    }
    /**
     * Persists the lock and picks the direction from the last seen rotation: 0 or 90 selects
     * landscape, 180 or 270 selects reverse landscape. The direction is recomputed even when the
     * lock is turned off.
     */
    public static void OrientationLock(boolean lock){
        if(own==null)return;
        s_orientation_lock = lock;
        own.FlagFile(FLAG_ORIENTATION_LOCK,lock);
        switch(own._currentOrientation){
            case Surface.ROTATION_0:
            case Surface.ROTATION_90:
                s_orientation_dir = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
                break;
            case Surface.ROTATION_180:
            case Surface.ROTATION_270:
                s_orientation_dir = ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
                break;
        }
    }
    public static boolean isOrientationLock(){
        return s_orientation_lock;
    }

	/////////////////////////////////////////////////////////////////////////////////////////////////////////////
    private void notification_onResume()
    {
        // Cancels notifications with ids 0 through 99 whenever the activity comes to the
        // foreground.
        NotificationManager notificationManager = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);
        for(int n=0;n<100;n++)notificationManager.cancel(n);
    }
    /**
     * The channel id is the package name, the same one InitializeNotificationChannel creates;
     * channels only exist from API 26.
     */
    protected void DestroyNotificationChannel()
    {
    	if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
    	{
    		getApplicationContext().getSystemService(NotificationManager.class).deleteNotificationChannel(getPackageName());
    	}
    }
    protected void InitializeNotificationChannel()
    {
    	if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
    	{
    		// Default-importance channel keyed by the package name; creating it again with the
    		// same id does not add a duplicate.
    		NotificationChannel channel = new NotificationChannel(getPackageName(),"通知",NotificationManager.IMPORTANCE_DEFAULT);
    		getApplicationContext().getSystemService(NotificationManager.class).createNotificationChannel(channel);
    	}
    }

}
