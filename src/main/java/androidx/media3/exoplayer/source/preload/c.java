package androidx.media3.exoplayer.source.preload;

import androidx.media3.exoplayer.source.MediaPeriod;

public final /* synthetic */ class c implements Runnable {
   public final /* synthetic */ int c;
   public final /* synthetic */ MediaPeriod e;
   public final /* synthetic */ PreloadMediaSource.PreloadMediaPeriodCallback d;

   public /* synthetic */ c(PreloadMediaSource.PreloadMediaPeriodCallback callback, MediaPeriod period, int index) {
      this.c = index;
      this.d = callback;
      this.e = period;
   }

   @Override
   public final void run() {
      // Index 0 runs callback method b and any other index runs a, both with the same period fixed
      // at construction.
      switch (this.c) {
         case 0:
            PreloadMediaSource.PreloadMediaPeriodCallback.b(this.d, this.e);
            break;
         default:
            PreloadMediaSource.PreloadMediaPeriodCallback.a(this.d, this.e);
      }
   }
}
