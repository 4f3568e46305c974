package com.taltato.host;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;

/** Replaces Robolectric's fake shadow of ActivityGroup so that the framework's own ActivityGroup runs. */
@Implements(android.app.ActivityGroup.class)
public class RealActivityGroup extends ShadowActivity {
}
