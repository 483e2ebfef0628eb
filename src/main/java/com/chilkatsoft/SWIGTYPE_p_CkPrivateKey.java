/*
 * Holds a native address as a long for passing to native calls; getCPtr returns it, or 0 for null.
 */
package com.chilkatsoft;

public class SWIGTYPE_p_CkPrivateKey {
  private long swigCPtr;

  protected SWIGTYPE_p_CkPrivateKey(long cPtr, boolean futureUse) {
    swigCPtr = cPtr;
  }

  protected SWIGTYPE_p_CkPrivateKey() {
    swigCPtr = 0;
  }

  protected static long getCPtr(SWIGTYPE_p_CkPrivateKey obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }
}
