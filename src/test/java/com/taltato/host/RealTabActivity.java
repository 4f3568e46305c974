package com.taltato.host;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;

/** Replaces Robolectric's fake shadow of TabActivity so that the framework's own TabActivity runs. */
@Implements(android.app.TabActivity.class)
public class RealTabActivity extends ShadowActivity {
}
