/*
 * Checks that the button of SaveScreenshotDialog writes an image to the media store and then
 * closes the dialog. The ShadowContentResolver records the insert and hands the dialog a stream
 * the test owns. That lets the test assert the target URI, the display name prefixed with the
 * account name, and that bytes were written.
 */
package com.weldeno.moduel.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentUris;
import android.provider.MediaStore;

import com.weldeno.testing.TestEnv;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;

@RunWith(RobolectricTestRunner.class)
public class SaveScreenshotDialogTest {

    @Test
    public void buttonSavesAScreenshot() {
        TestEnv.initSession();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        SaveScreenshotDialog dialog = new SaveScreenshotDialog(activity, "shotuser1", "secret12");
        ShadowContentResolver resolver = shadowOf(activity.getContentResolver());
        // the gallery: the first insert answers EXTERNAL_CONTENT_URI/1, whose stream the test keeps
        ByteArrayOutputStream image = new ByteArrayOutputStream();
        resolver.registerOutputStream(ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 1), image);
        dialog.show();
        // Lets work posted by show run on the main looper before the button is pressed.
        TestEnv.idleFor(50);
        dialog.findView("ch_dialog_base_button_style_btn_right").performClick();
        // The dialog closing is the sign the save has finished, so the toast and the insert are
        // read only after that.
        TestEnv.await(() -> !dialog.isShowing());
        assertEquals("截图已保存到您的手机相册中", ShadowToast.getTextOfLatestToast());
        ShadowContentResolver.InsertStatement insert = resolver.getInsertStatements().get(0);
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, insert.getUri());
        // The display name must start with the account name and an underscore; whatever follows is
        // not checked.
        assertTrue(insert.getContentValues().getAsString(MediaStore.Images.Media.DISPLAY_NAME).startsWith("shotuser1_"));
        assertTrue(image.size() > 0);
    }
}
