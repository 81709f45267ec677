package androidx.media3.exoplayer.source.preload;

import unnamed.yv0;

public final /* synthetic */ class a implements yv0 {
   public final /* synthetic */ int c;

   public /* synthetic */ a(int index) {
      this.c = index;
   }

   @Override
   public final boolean apply(Object item) {
      int index = this.c;
      // The cast runs before the switch, so an item that is not a Status fails for every index.
      DefaultPreloadManager.Status status = (DefaultPreloadManager.Status)item;
      // Index 0 goes to SourcePreloadControl.b and any other index to SourcePreloadControl.c.
      switch (index) {
         case 0:
            return DefaultPreloadManager.SourcePreloadControl.b(status);
         default:
            return DefaultPreloadManager.SourcePreloadControl.c(status);
      }
   }
}
