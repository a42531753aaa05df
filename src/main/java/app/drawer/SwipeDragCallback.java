package app.drawer;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.valtavio.touch.R;

import java.util.WeakHashMap;

import o0.c1;
import o0.u_2;

import z.a0_2;
import z.h0_2;

import app.ui.DragSwipeController;

public final class SwipeDragCallback extends u_2 {
   public final DragSwipeController listener;

   public SwipeDragCallback(DragSwipeController listener) {
      this.a = -1;
      this.listener = listener;
   }

   /**
    * Undoes drag and swipe effects so a recycled view shows no leftover elevation, offset or fade.
    */
   public final void d(c1 holder) {
      View itemView = holder.b;
      Object tag = itemView.getTag(R.id.item_touch_helper_previous_elevation);
      if (tag instanceof Float) {
         float elevation = ((Float)tag).floatValue();
         WeakHashMap viewMap = h0_2.a;
         a0_2.h(itemView, elevation);
      }

      // Clearing the tag lets the next drag record the elevation again.
      itemView.setTag(R.id.item_touch_helper_previous_elevation, (Object)null);
      itemView.setTranslationX(0.0F);
      itemView.setTranslationY(0.0F);
      holder.b.setAlpha(1.0F);
   }

   public final void e(RecyclerView recyclerView, c1 holder, float dX, float dY, int actionState, boolean isCurrentlyActive) {
      if (actionState == 1) {
         // Swiping fades the item out as it moves away.
         float distance = Math.abs(dX);
         View itemView = holder.b;
         // Alpha falls linearly with distance. With width 400 and dX -100, alpha is 0.75, reaching
         // 0 at a full width.
         itemView.setAlpha(1.0F - distance / (float)itemView.getWidth());
         itemView.setTranslationX(dX);
      } else {
         View itemView = holder.b;
         // The tag marks an elevation already raised, so siblings are scanned once per drag.
         if (isCurrentlyActive && itemView.getTag(R.id.item_touch_helper_previous_elevation) == null) {
            // Raise the dragged item above all its siblings, remembering its own elevation.
            WeakHashMap viewMap = h0_2.a;
            Float originalElevation = a0_2.e(itemView);
            int childCount = recyclerView.getChildCount();
            // Starting at 0 keeps the raised elevation at least 1.
            float maxElevation = 0.0F;

            for(int i = 0; i < childCount; ++i) {
               View child = recyclerView.getChildAt(i);
               if (child != itemView) {
                  WeakHashMap childViewMap = h0_2.a;
                  float childElevation = a0_2.e(child);
                  if (childElevation > maxElevation) {
                     maxElevation = childElevation;
                  }
               }
            }

            // If the highest sibling elevation is 4, the dragged item gets 5.
            a0_2.h(itemView, maxElevation + 1.0F);
            itemView.setTag(R.id.item_touch_helper_previous_elevation, originalElevation);
         }

         itemView.setTranslationX(dX);
         itemView.setTranslationY(dY);
      }
   }
}
