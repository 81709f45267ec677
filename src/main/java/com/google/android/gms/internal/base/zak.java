package com.google.android.gms.internal.base;

import unnamed.ji0;

public final class zak extends ji0 {
   public zak() {
      // Every instance passes the same fixed value 10 to its parent.
      super(10);
   }
}
