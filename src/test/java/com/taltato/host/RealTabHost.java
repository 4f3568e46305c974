package com.taltato.host;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/** Replaces Robolectric's fake shadow of TabHost so that the framework's own TabHost runs. */
@Implements(android.widget.TabHost.class)
public class RealTabHost extends ShadowViewGroup {
}
