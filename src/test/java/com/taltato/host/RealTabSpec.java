package com.taltato.host;

import org.robolectric.annotation.Implements;

/** Replaces Robolectric's fake shadow of TabHost.TabSpec so that the framework's own TabSpec runs. */
@Implements(android.widget.TabHost.TabSpec.class)
public class RealTabSpec {
}
