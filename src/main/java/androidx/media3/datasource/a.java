package androidx.media3.datasource;

import java.util.Map;

import unnamed.yv0;

public final /* synthetic */ class a implements yv0 {
   public final /* synthetic */ int c;

   public /* synthetic */ a(int index) {
      this.c = index;
   }

   @Override
   public final boolean apply(Object item) {
      // Index 0 checks a header map entry; any other index checks a header name string.
      switch (this.c) {
         case 0:
            return DefaultHttpDataSource.NullFilteringHeadersMap.a((Map.Entry)item);
         default:
            return DefaultHttpDataSource.NullFilteringHeadersMap.b((String)item);
      }
   }
}
