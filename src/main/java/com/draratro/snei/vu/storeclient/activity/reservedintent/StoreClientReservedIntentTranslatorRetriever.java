/*
 * Reads the reserved translator from an intent's extras and manages those extras. get creates the
 * class named under the translator key through its public no-argument constructor, and
 * getParcelable returns the stored data to pass to that translator's translate. delegate moves
 * both extras to another intent, and clean drops them.
 */
package com.draratro.snei.vu.storeclient.activity.reservedintent;

import android.content.Intent;
import android.os.Parcelable;

import com.draratro.snei.vu.storeclient.utility.StoreClientLogger;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;

public class StoreClientReservedIntentTranslatorRetriever {

    /**
     * Returns null when the intent is null or has no translator name, and otherwise returns a new
     * instance or throws.
     */
    public static IStoreClientReservedIntentTranslator get(final Intent intent) {
        IStoreClientReservedIntentTranslator ret = null;
        if (intent != null) {
            final String translatorStr = intent.getStringExtra(IStoreClientReservedIntentTranslator.EXTRA_TRANSLATOR);
            if (translatorStr != null) {
                Exception exception = null;
                try {
                    // only translator classes may be instantiated
                    final Class<? extends IStoreClientReservedIntentTranslator> translatorCls =
                            Class.forName(translatorStr).asSubclass(IStoreClientReservedIntentTranslator.class);
                    // Each translator shown relies on the implicit public no-argument constructor,
                    // and a class without one ends in NoSuchMethodException.
                    final Constructor<?> translatorCnst = translatorCls.getConstructor();
                    ret = (IStoreClientReservedIntentTranslator) translatorCnst.newInstance();
                } catch (final ClassNotFoundException e) {
                    exception = e;
                } catch (final NoSuchMethodException e) {
                    exception = e;
                } catch (final java.lang.InstantiationException e) {
                    exception = e;
                } catch (final IllegalAccessException e) {
                    exception = e;
                } catch (final InvocationTargetException e) {
                    exception = e;
                } finally {
                    // Any caught reflection failure is logged and rethrown as
                    // IllegalStateException, so a named but unusable class never yields null.
                    if (exception != null) {
                        StoreClientLogger.e(StoreClientReservedIntentTranslatorRetriever.class, "translator is not created : " + exception);
                        throw new IllegalStateException("translator is not created" + exception);
                    }
                }
            }

        }

        return ret;
    }

    public static Parcelable getParcelable(final Intent intent) {
        // Null for a null intent or when no data is stored, as with the settings and wish-list
        // translators.
        return intent != null ? intent.getParcelableExtra(IStoreClientReservedIntentTranslator.EXTRA_TRANSLATOR_DATA) : null;
    }

    public static void delegate(final Intent source, final Intent dest) {
        final String translatorName = source.getStringExtra(IStoreClientReservedIntentTranslator.EXTRA_TRANSLATOR);
        final Parcelable parcelable = source.getParcelableExtra(IStoreClientReservedIntentTranslator.EXTRA_TRANSLATOR_DATA);
        dest.putExtra(IStoreClientReservedIntentTranslator.EXTRA_TRANSLATOR, translatorName);
        dest.putExtra(IStoreClientReservedIntentTranslator.EXTRA_TRANSLATOR_DATA, parcelable);
        // Both extras must be read before they are removed, and afterwards only dest carries the
        // reservation. Missing extras are copied as null values.
        source.removeExtra(IStoreClientReservedIntentTranslator.EXTRA_TRANSLATOR);
        source.removeExtra(IStoreClientReservedIntentTranslator.EXTRA_TRANSLATOR_DATA);
    }

    public static void clean(final Intent intent) {
        intent.removeExtra(IStoreClientReservedIntentTranslator.EXTRA_TRANSLATOR);
        intent.removeExtra(IStoreClientReservedIntentTranslator.EXTRA_TRANSLATOR_DATA);
    }

    private StoreClientReservedIntentTranslatorRetriever() {

    }
}
