package com.evrolia.haochuanda;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowViewGroup;
import org.robolectric.util.ReflectionHelpers;

/** Host-side shadows that let HomeActivity's real TabActivity start its tab activities (robolectric.properties lists them). */
public class HostShadows {
	@Implements(className = "android.app.sdksandbox.sandboxactivity.SdkSandboxActivityAuthority", isInAndroidSdk = false, minSdk = 34)
	public static class SandboxAuthority {
		@Implementation
		protected static boolean isSdkSandboxActivityIntent(Context c, Intent i) {
			return false;
		}
	}

	// pass-through shadows: the real code of these classes runs
	@Implements(android.app.TabActivity.class)
	public static class Tabs extends ShadowActivity {
	}

	@Implements(android.app.ActivityGroup.class)
	public static class Group extends ShadowActivity {
	}

	@Implements(android.widget.TabHost.class)
	public static class Host extends ShadowViewGroup {
	}

	@Implements(android.widget.TabHost.TabSpec.class)
	public static class Spec {
	}

	/** The real parent of an activity that a LocalActivityManager started. */
	@Implements(Activity.class)
	public static class Parent extends ShadowActivity {
		@RealObject
		Activity real;

		@Implementation
		protected Activity getParent() {
			return ReflectionHelpers.getField(real, "mParent");
		}
	}
}
