/*
 * Drives the photo picker screen through its three sources and answers each request it starts by
 * hand, then checks what the screen hands back. open builds the screen with a CropParams that
 * carries the crop flag. answer replies to the latest request started for a result and returns
 * that request, so its code and action can be checked. photoUri requires the screen to have
 * finished with RESULT_OK before it reads the returned Uri. The single test runs in a fixed order:
 * no camera app, then a registered camera and media provider, then the album with crop and without
 * it.
 */
package com.mivevel.huoshan.photo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.os.Bundle;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.provider.MediaStore;

import com.mivevel.huoshan.R;
import com.mivevel.huoshan.photo.a.CropParams;
import com.mivevel.huoshan.photo.a.CropUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PhotoCropActivityTest {

	/**
	 * The device's media store, a system provider that Robolectric lacks: the framework has it scan
	 * the camera's output file (file Uris of apps targeting below API 30) and takes its content Uri.
	 */
	public static class MediaStoreScan extends ContentProvider {
		@Override
		public Bundle call(String method, String arg, Bundle extras) {
			Bundle out = new Bundle();
			out.putParcelable(Intent.EXTRA_STREAM, Uri.parse("content://media/external/images/media/1"));
			return out;
		}

		public boolean onCreate() { return true; }
		public Cursor query(Uri uri, String[] p, String s, String[] a, String o) { return null; }
		public String getType(Uri uri) { return null; }
		public Uri insert(Uri uri, ContentValues values) { return null; }
		public int delete(Uri uri, String s, String[] a) { return 0; }
		public int update(Uri uri, ContentValues values, String s, String[] a) { return 0; }
	}

	/**
	 * setup runs create, start and resume, so the click listeners are in place before a test taps
	 * a view.
	 */
	private static PhotoCropActivity open(boolean crop) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), PhotoCropActivity.class);
		intent.putExtra(PhotoCropActivity.KEY_PHOTO_PARAM, new CropParams(crop));
		return Robolectric.buildActivity(PhotoCropActivity.class, intent).setup().get();
	}

	/** Answers the screen's latest request as the app it asked would, and gives that request. */
	private static IntentForResult answer(Activity screen, int resultCode, Intent data) {
		// getNextStartedActivityForResult takes the request off the queue, so two calls to answer
		// reply to two requests in turn. If nothing was started it returns null and the next line
		// throws.
		IntentForResult asked = shadowOf(screen).getNextStartedActivityForResult();
		shadowOf(screen).receiveResult(asked.intent, resultCode, data);
		return asked;
	}

	private static Uri photoUri(Activity screen) {
		assertTrue(screen.isFinishing());
		// Both checks come before the read, so a screen that is still open, or that returned a
		// cancel, fails here instead of quietly giving a null Uri.
		assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
		return shadowOf(screen).getResultIntent().getParcelableExtra(PhotoCropActivity.PHOTO_URI);
	}

	@Test
	public void cameraAndAlbumReturnThePickedImage() {
		// no camera app
		PhotoCropActivity screen = open(true);
		screen.findViewById(R.id.cameraText).performClick();
		// With no activity resolving the capture intent, the tap shows exactly one toast and
		// starts nothing for a result.
		assertEquals(1, ShadowToast.shownToastCount());
		assertNull(shadowOf(screen).getNextStartedActivityForResult());

		ProviderInfo media = new ProviderInfo();
		media.authority = MediaStore.AUTHORITY;
		// The provider is registered only after the no-camera step, so that step runs without it
		// and the camera flow below runs with it.
		Robolectric.buildContentProvider(MediaStoreScan.class).create(media);
		// camera, then crop: a cancel leaves the screen open, a photo comes back cropped in the temp file
		ResolveInfo camera = new ResolveInfo();
		camera.activityInfo = new ActivityInfo();
		camera.activityInfo.packageName = "com.example.camera";
		camera.activityInfo.name = "com.example.camera.Capture";
		// Once this resolver is registered, the same tap starts the camera instead of showing a
		// toast.
		shadowOf(screen.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
		screen.findViewById(R.id.cameraText).performClick();
		// The cancel answers request code 128, and the screen stays open instead of finishing.
		assertEquals(128, answer(screen, Activity.RESULT_CANCELED, null).requestCode);
		assertFalse(screen.isFinishing());
		screen.findViewById(R.id.cameraText).performClick();
		// The OK reply carries null data, yet the screen goes on to start a second request, the
		// crop, and the next answer takes that one.
		IntentForResult shot = answer(screen, Activity.RESULT_OK, null);
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shot.intent.getAction());
		IntentForResult crop = answer(screen, Activity.RESULT_OK, null);
		assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
		// The crop writes to the same temp Uri that the screen then returns. Both checks compare
		// against a fresh createTempUri() call, so they depend on it giving an equal Uri every
		// time.
		assertEquals(CropUtils.createTempUri(), crop.intent.getData());
		assertEquals(CropUtils.createTempUri(), photoUri(screen));

		// album with crop: the cropped image is written to the temp file
		screen = open(true);
		screen.findViewById(R.id.galleryText).performClick();
		// Only the pick is answered before photoUri runs. The screen therefore finishes on the
		// pick's reply alone and returns the temp Uri, not the picked one.
		IntentForResult pick = answer(screen, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/7")));
		assertEquals(127, pick.requestCode);
		assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
		assertEquals(CropUtils.createTempUri(), photoUri(screen));

		// album without crop (as the page opens it): the picked image itself
		screen = open(false);
		screen.findViewById(R.id.galleryText).performClick();
		Uri picked = Uri.parse("content://media/external/images/media/8");
		pick = answer(screen, Activity.RESULT_OK, new Intent().setData(picked));
		// Without crop the screen takes another route, request code 129 through a chooser, and
		// returns the picked Uri unchanged.
		assertEquals(129, pick.requestCode);
		assertEquals(Intent.ACTION_CHOOSER, pick.intent.getAction());
		assertEquals(picked, photoUri(screen));
	}
}
