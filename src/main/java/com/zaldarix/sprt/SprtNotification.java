/*
 * Builds and posts one notification from an Intent's extras, with an optional large icon fetched
 * from a URL. SprtNotificationFactory.Notify creates an instance and calls execute with the image
 * URL or an empty string. doInBackground downloads off the main thread, and onPostExecute hands
 * the bitmap, or null, to PostNotify. The constructor sets the fields once, and PostNotify reads
 * them.
 */
package com.zaldarix.sprt;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.valvirio.ocsd.magical.R;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class SprtNotification extends AsyncTask<String, Void, Bitmap> {
	//--------------------------------------------------------------
	//メンバ変数
	//--------------------------------------------------------------
    protected Context _context;
    protected Intent _intent;
    protected Class<?>  _activity;
    protected String    _channel;
    protected int       _icon_id;

	//--------------------------------------------------------------
	//コンストラクタ
	//--------------------------------------------------------------
	protected SprtNotification(Context context, Intent intent, Class<?> activity, String channel, int icon_id){
		_context  = context;
		_intent   = intent;
		_activity = activity;
		_channel  = channel;
		_icon_id  = icon_id;
	}
    //----------------------------------------------------------------------------
	// 通知処理実行
    //----------------------------------------------------------------------------
	protected void PostNotify(Bitmap image){
		// Without notification_id the id is 0, so such messages replace one another; the id also
		// goes to the activity as the boot extra.
		int notification_id = this._intent.getIntExtra("notification_id", 0);
		String title = this._intent.getStringExtra("title");
		String message = this._intent.getStringExtra("message");
		if ( this._intent.hasExtra("short_message")) {
			this._intent.getStringExtra("short_message");
		}
		boolean vibration = this._intent.getBooleanExtra("vib", true);

		Intent activity = new Intent(this._context, _activity);
		activity.setFlags( Intent.FLAG_ACTIVITY_REORDER_TO_FRONT );
		activity.putExtra("boot", notification_id);
		// Request code 0 with FLAG_UPDATE_CURRENT makes all these notifications share one
		// PendingIntent whose extras the latest call overwrites, so a tap on any of them delivers
		// the newest boot value.
		PendingIntent pendingIntent = PendingIntent.getActivity(this._context, 0, activity, PendingIntent.FLAG_UPDATE_CURRENT);
		
		// 通知生成
		NotificationCompat.Builder notification = null;
		// Channel ids exist only from Android O; by default the channel is the package name.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			notification = new NotificationCompat.Builder(this._context, this._channel);
		} else {
			notification = new NotificationCompat.Builder(this._context);
		}

		//ステータスバーに表示されるアイコン
		notification.v(this._icon_id);
		// 通知メッセージ
		notification.y( message );
		// 通知ディスパッチ
		notification.j( pendingIntent );
		notification.f(true);
		if (!vibration) {
			// A single zero-length entry suppresses vibration when vib is false.
			long vib_off[] = { 0 };
			notification.setVibrate( vib_off );
		}
		// バイブ有無に応じたフラグ値
		notification.m( vibration ? -1 : -3 );
		notification.i( true );
		// 通知の色
		notification.h( this._context.getResources().getColor(R.color.notify_default) );

		// アイコン
		Bitmap icon = image;
		// Null comes from an empty URL, a failed download or undecodable data; the app icon is
		// then used instead.
		if ( icon == null ) {
			icon = BitmapFactory.decodeResource( this._context.getResources(), R.drawable.icon );
		}
		notification.setLargeIcon( icon );
		notification.l( title );
		notification.k( message );
		
		if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN ) {
			NotificationCompat.c_2 n = new NotificationCompat.c_2();
			n.g( message );
			notification.x(n);
		}
		
		NotificationManager notifyer = (NotificationManager)this._context.getSystemService(Context.NOTIFICATION_SERVICE);

		notifyer.notify( notification_id, notification.b() );
    }

	// 画像付き通知
	@Override
	protected Bitmap doInBackground( String... url ) {
		try {
			// The empty string that Notify passes when image_url is absent skips the request and
			// yields null.
			if ( url[0].length() > 0) {
				HttpURLConnection con = (HttpURLConnection)(new URL(url[0])).openConnection();
				con.setDoInput(true);
				con.connect();
				return BitmapFactory.decodeStream(con.getInputStream());
			}
		} catch (MalformedURLException e) {
			Log.v("notify", "MalformedURLException: " + e.getMessage());
			e.printStackTrace();
		} catch (IOException e) {
			Log.v("notify", "IOException: " + e.getMessage());
			e.printStackTrace();
		} catch (Exception e) {
			Log.v("notify", "Exception: " + e.getMessage());
			e.printStackTrace();
		}
		
		return null;
	}

	/**
	 * Runs on the main thread once doInBackground returns.
	 */
	@Override
	protected void onPostExecute( Bitmap image ) { PostNotify( image ); } 
}
