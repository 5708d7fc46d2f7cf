/*
 * A Robolectric shadow of Resources that strips one leading '@' and then calls the real
 * getIdentifier through a @Direct reflector. The reflector reaches Resources' own method, so the
 * shadow does not call itself again.
 */
package com.weltano.learnchineseforbeginners;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.content.res.Resources;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowResources;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

/**
 * Android's getIdentifier skips a leading '@' ("@string/x"), as the app's code relies on;
 * Robolectric's does not, so this test-only shadow drops it before the real lookup.
 */
@Implements(Resources.class)
public class IdentifierShadow extends ShadowResources {

    @RealObject
    private Resources resources;

    @Implementation
    protected int getIdentifier(String name, String defType, String defPackage) {
        // Only one '@' is removed, e.g. "@drawable/food1" becomes "drawable/food1"; a name without
        // '@' passes unchanged.
        String plain = name.startsWith("@") ? name.substring(1) : name;
        return reflector(ResourcesReflector.class, resources).getIdentifier(plain, defType, defPackage);
    }

    @ForType(Resources.class)
    interface ResourcesReflector {
        @Direct
        int getIdentifier(String name, String defType, String defPackage);
    }
}
