/*
 * Checks the Utils device queries. checkAppInstalled answers for an empty name and for a missing
 * and an installed package. getResourceId resolves a resource by type and name. getAppIconData
 * returns the icon as bytes, or null for an adaptive icon. copy puts text on the clipboard.
 */
package com.elberex.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.AdaptiveIconDrawable;
import android.graphics.drawable.ColorDrawable;

import com.elberex.monster.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UtilsTest {

	@Test
	public void deviceQueries() {
		ElberexActivity activity = Device.launch().get();
		// An empty package name must answer false rather than throw.
		assertFalse(Utils.checkAppInstalled(activity, ""));
		assertFalse(Utils.checkAppInstalled(activity, "com.tencent.mm"));
		Device.installApp("com.tencent.mm");
		assertTrue(Utils.checkAppInstalled(activity, "com.tencent.mm"));

		// The type "string" and name "app_name" must resolve to the generated id
		// R.string.app_name.
		assertEquals(R.string.app_name, Utils.getResourceId(activity, "string", "app_name"));

		Device.setAppIcon(activity);
		// Only the first two bytes of the encoded icon are checked.
		byte[] icon = Utils.getAppIconData(activity);
		assertEquals((byte) 0xFF, icon[0]);
		assertEquals((byte) 0xD8, icon[1]);

		// an adaptive launcher icon has no bitmap of its own
		shadowOf(activity.getPackageManager()).setApplicationIcon(activity.getPackageName(),
				new AdaptiveIconDrawable(new ColorDrawable(Color.WHITE), new ColorDrawable(Color.RED)));
		// An adaptive icon yields null rather than an exception.
		assertNull(Utils.getAppIconData(activity));
	}

	@Test
	public void copyPutsTextOnClipboard() {
		ElberexActivity activity = Device.launch().get();
		Utils.copy(activity, "invite code 42");
		// Idle first, then read the text of the clipboard's first item.
		Device.idle();
		ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals("invite code 42", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
	}
}
