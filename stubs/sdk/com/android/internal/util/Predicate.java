// Stand-in for the platform's hidden com.android.internal.util.Predicate, which Fresco's
// imagepipeline names and the android-all 15 jar lacks.
package com.android.internal.util;

public interface Predicate<T> {
    boolean apply(T t);
}
