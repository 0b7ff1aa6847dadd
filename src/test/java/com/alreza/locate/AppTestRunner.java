/*
 * For each test method, the base runner's class-loader configuration is copied field by field, by
 * reflection, into a subclass that also acquires the two library packages. The sandbox then loads
 * classes through that copy.
 */
package com.alreza.locate;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

import java.lang.reflect.Field;
import java.util.Collection;
import java.util.Map;

/**
 * Robolectric's runner, except that the app's map and BLE libraries (packages sun.mappal and
 * sun.blepal) are loaded inside the sandbox like the app's own classes: Robolectric leaves every
 * "sun." class to the JDK, where an Android View subclass cannot be loaded.
 */
public class AppTestRunner extends RobolectricTestRunner {

    public AppTestRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
    }

    @Override
    protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
        try {
            // Reflection failures while copying are rethrown unchecked, because this override
            // cannot declare checked exceptions.
            return new LibraryConfig(super.createClassLoaderConfig(method));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    @SuppressWarnings("unchecked")
    private static class LibraryConfig extends InstrumentationConfiguration {
        LibraryConfig(InstrumentationConfiguration base) throws Exception {
            // Reads the base configuration's nine fields by name and hands them to the superclass
            // constructor in the order it takes them. Only shouldAcquire then differs from the
            // base.
            super((Map<String, String>) get(base, "classNameTranslations"), (Collection) get(base, "interceptedMethods"),
                    (Collection<String>) get(base, "instrumentedPackages"), (Collection<String>) get(base, "instrumentedClasses"),
                    (Collection<String>) get(base, "classesToNotAcquire"), (Collection<String>) get(base, "packagesToNotAcquire"),
                    (Collection<String>) get(base, "classesToNotInstrument"), (Collection<String>) get(base, "packagesToNotInstrument"),
                    (String) get(base, "classesToNotInstrumentRegex"));
        }

        private static Object get(InstrumentationConfiguration base, String name) throws Exception {
            // The fields are looked up on InstrumentationConfiguration itself, where they are
            // declared; LibraryConfig declares none of its own.
            Field field = InstrumentationConfiguration.class.getDeclaredField(name);
            field.setAccessible(true);
            return field.get(base);
        }

        @Override
        public boolean shouldAcquire(String name) {
            // Names under the two library prefixes are acquired whatever the base rules say. Every
            // other name falls through to those rules.
            return name.startsWith("sun.mappal.") || name.startsWith("sun.blepal.") || super.shouldAcquire(name);
        }
    }
}
