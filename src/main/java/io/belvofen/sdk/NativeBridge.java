/*
 * Base for objects backed by a native pointer. Class initialization triggers loading of the native
 * libraries, and subclasses supply nativeDelete. delete() frees the native memory at most once,
 * and only when this object owns it. Equality and hash codes compare only the pointer value.
 */
package io.belvofen.sdk;

import android.os.Build;

public abstract class NativeBridge {

    static {
        NativeLibraryHelper.loadNativeLibraries();
    }

    protected transient boolean swigCMemOwn;

    private transient long nativePtr;

    protected NativeBridge(long nativePtr, boolean owned) {
        swigCMemOwn = owned;
        this.nativePtr = nativePtr;
    }

    protected static long getCPtr(NativeBridge obj) {
        return (obj == null) ? 0 : obj.nativePtr;
    }

    protected abstract void nativeDelete(long cPtr);

    synchronized void delete() {
        if (nativePtr != 0) {
            if (swigCMemOwn) {
                swigCMemOwn = false;
                // Ownership is cleared and the pointer zeroed, so a second delete(), including the
                // one from finalize(), does not free again.
                nativeDelete(nativePtr);
            }
            nativePtr = 0;
        }
    }

    @Override
    public boolean equals(Object obj) {
        boolean equal = false;
        if (obj instanceof NativeBridge) {
            NativeBridge castedObj = (NativeBridge)obj;
            equal = ((castedObj.nativePtr == nativePtr));
        }
        return equal;
    }

    @Override
    protected void finalize() throws Throwable {
        delete();
        super.finalize();
    }

    @Override
    public int hashCode() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            return (int) nativePtr;
        } else {
            return Long.hashCode(nativePtr);
        }
    }
}
