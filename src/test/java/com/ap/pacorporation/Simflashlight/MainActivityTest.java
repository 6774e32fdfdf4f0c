/*
 * Robolectric tests that build MainActivity through its lifecycle and click its two buttons, then
 * check window settings, the camera's flash mode and preview, button icons and error toasts. Two
 * custom Camera shadows change camera behaviour per test through @Config: DeviceCamera refuses to
 * preview without a surface texture, and BusyCamera fails to open. flashModes seeds a camera's
 * supported modes and must run before the activity is set up, because the activity reads those
 * parameters when it opens the camera. The small helpers read a button's icon resource and the
 * window's brightness for the assertions.
 */
package com.ap.pacorporation.Simflashlight;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.SurfaceTexture;
import android.graphics.drawable.ColorDrawable;
import android.hardware.Camera;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	/** A phone's camera: the preview starts only once a surface is set. */
	@Implements(Camera.class)
	public static class DeviceCamera extends ShadowCamera {
		/**
		 * Set only by setPreviewTexture: a null texture clears it again.
		 */
		private boolean hasSurface;

		@Implementation
		protected void setPreviewTexture(SurfaceTexture texture) {
			hasSurface = texture != null;
		}

		@Implementation
		@Override
		protected void startPreview() {
			// Makes the torch test pass only if the activity sets a preview texture before it
			// starts the preview.
			if (!hasSurface) {
				throw new RuntimeException("startPreview failed");
			}
			super.startPreview();
		}
	}

	/** A camera that another app holds. */
	@Implements(Camera.class)
	public static class BusyCamera extends ShadowCamera {
		@Implementation
		protected static Camera open() {
			// Makes every no-argument open fail, so the activity takes its camera-error path.
			throw new RuntimeException("Fail to connect to camera service");
		}
	}

	/** Gives camera id the flash modes; Robolectric keeps its parameters for the activity's own open. */
	private static Camera.Parameters flashModes(int id, String... modes) {
		Camera c = Camera.open(id);
		Camera.Parameters p = c.getParameters();
		shadowOf(p).setSupportedFlashModes(modes);
		// The camera is released so the activity can open the same id. Returning p lets a caller
		// edit those same parameters afterwards, as the no-torch test does by removing the mode
		// list.
		c.release();
		return p;
	}

	private static ActivityController<MainActivity> startWithTorch() {
		// Camera 0 gets "off" and "torch", which is the mode list hasFlash accepts.
		flashModes(0, "off", "torch");
		return Robolectric.buildActivity(MainActivity.class).setup();
	}

	private static int icon(ImageButton b) {
		// The resource id the drawable was created from, compared against R.drawable ids.
		return shadowOf(b.getDrawable()).getCreatedFromResId();
	}

	private static float brightness(MainActivity a) {
		return a.getWindow().getAttributes().screenBrightness;
	}

	@Test
	@Config(shadows = DeviceCamera.class)
	public void startDimsTheScreenAndTurnsTheTorchOn() {
		MainActivity a = startWithTorch().get();
		WindowManager.LayoutParams lp = a.getWindow().getAttributes();
		// 0.01f is the dimmed level set at start. A delta of 0 demands exact equality.
		assertEquals(0.01f, lp.screenBrightness, 0f);
		assertTrue(a.getWindow().hasFeature(Window.FEATURE_NO_TITLE));
		assertTrue((lp.flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
		assertTrue((lp.flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, a.getRequestedOrientation());
		assertEquals(Color.BLACK, ((ColorDrawable) a.findViewById(R.id.relLayout).getBackground()).getColor());
		assertEquals(0, ShadowCamera.getLastOpenedCameraId());
		assertEquals(Camera.Parameters.FLASH_MODE_TORCH, a.cam.getParameters().getFlashMode());
		assertEquals(R.drawable.flashlight_on, icon(a.findViewById(R.id.imageButton1)));
		assertTrue(a.ledIsOn);
		// Previewing can only be true here if a surface texture was set first, because
		// DeviceCamera throws otherwise.
		assertTrue(shadowOf(a.cam).isPreviewing());
	}

	@Test
	@Config(shadows = BusyCamera.class)
	public void startWithABusyCameraShowsTheErrorAndDisablesTheLed() {
		MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();

		assertTrue(ShadowToast.showedToast("ERROR: The camera could not be opened. "
				+ "Please close any other app that uses it."));
		assertFalse(a.findViewById(R.id.imageButton1).isEnabled());
	}

	@Test
	public void ledButtonTogglesTheTorch() {
		MainActivity a = startWithTorch().get();
		ImageButton led = a.findViewById(R.id.imageButton1);

		// The first click turns the torch off and the second turns it back on. The button stays
		// enabled in both states.
		led.performClick();
		assertEquals(Camera.Parameters.FLASH_MODE_OFF, a.cam.getParameters().getFlashMode());
		assertEquals(R.drawable.flashlight_off, icon(led));
		assertFalse(a.ledIsOn);
		assertTrue(led.isEnabled());

		led.performClick();
		assertEquals(Camera.Parameters.FLASH_MODE_TORCH, a.cam.getParameters().getFlashMode());
		assertEquals(R.drawable.flashlight_on, icon(led));
		assertTrue(a.ledIsOn);
		assertTrue(led.isEnabled());
	}

	@Test
	public void screenButtonTogglesWhiteAndBlack() {
		MainActivity a = startWithTorch().get();
		ImageButton screen = a.findViewById(R.id.imageButton2);

		// The white screen goes to full brightness 1.0f, and the second click returns it to black
		// at 0.01f.
		screen.performClick();
		assertEquals(Color.WHITE, ((ColorDrawable) a.relLayout.getBackground()).getColor());
		assertEquals(1.0f, brightness(a), 0f);
		assertEquals(R.drawable.screen_on, icon(screen));

		screen.performClick();
		assertEquals(Color.BLACK, ((ColorDrawable) a.relLayout.getBackground()).getColor());
		assertEquals(0.01f, brightness(a), 0f);
		assertEquals(R.drawable.screen_off, icon(screen));
	}

	@Test
	public void phoneWithoutTorchShowsTheErrorAndTheReport() {
		Camera.CameraInfo info = new Camera.CameraInfo();
		// Both camera ids share one CameraInfo, so the activity finds two cameras to report on.
		ShadowCamera.addCameraInfo(0, info);
		ShadowCamera.addCameraInfo(1, info);
		flashModes(0, "off");
		// Camera 1 loses its mode list entirely, which the report words as "Flash not supported on
		// this camera."
		flashModes(1).remove("flash-mode-values");

		MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();

		assertTrue(ShadowToast.showedToast("ERROR: Your device does not support the LED flash. "
				+ "Please notify the developer."));
		ImageButton led = a.findViewById(R.id.imageButton1);
		assertFalse(led.isEnabled());
		assertEquals(Color.BLACK, ((ColorDrawable) led.getBackground()).getColor());
		// The camera is released once the flash check fails.
		assertTrue(shadowOf(a.cam).isReleased());
		// The report toast comes after the error toast, so the latest toast holds one line group
		// per camera.
		String report = ShadowToast.getTextOfLatestToast();
		assertTrue(report, report.contains("\nCamera 0: \nMode 0: off\n"));
		assertTrue(report, report.contains("\nCamera 1: \nFlash not supported on this camera.\n"));
	}

	@Test
	public void hasFlashNeedsACurrentModeAndTorchAmongTheModes() {
		// Built without setup, so no lifecycle method runs and hasFlash is tested on its own.
		MainActivity a = Robolectric.buildActivity(MainActivity.class).get();
		assertFalse(a.hasFlash(null));

		Camera c = Camera.open();
		Camera.Parameters p = c.getParameters();
		// Per the label, the default modes are auto, on and off: without torch the check fails.
		assertFalse("auto, on, off", a.hasFlash(c));
		shadowOf(p).setSupportedFlashModes("off");
		assertFalse("only off", a.hasFlash(c));
		// An empty list and a missing list both count as no torch.
		p.set("flash-mode-values", "");
		assertFalse("empty list", a.hasFlash(c));
		p.remove("flash-mode-values");
		assertFalse("no list", a.hasFlash(c));
		shadowOf(p).setSupportedFlashModes("auto", "torch");
		assertTrue("torch among others", a.hasFlash(c));
		// Torch is listed, but a camera with no current flash-mode value still fails the check.
		p.remove("flash-mode");
		assertFalse("no current mode", a.hasFlash(c));
	}

	@Test
	public void leavingReleasesTheCameraAndFinishes() {
		ActivityController<MainActivity> controller = startWithTorch();
		MainActivity a = controller.get();
		// The camera is kept here so it can be checked after stop.
		Camera cam = a.cam;

		// Pause then stop: the activity disables the LED button, stops the preview, releases the
		// camera and finishes.
		controller.pause().stop();

		assertFalse(a.findViewById(R.id.imageButton1).isEnabled());
		assertFalse(shadowOf(cam).isPreviewing());
		assertTrue(shadowOf(cam).isReleased());
		assertTrue(a.isFinishing());
	}
}
