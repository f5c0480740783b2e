/*
 * Fixed pool of MapEffect objects reused through a stack of free indices. The array is built
 * lazily on first use; each effect carries its own index so remove can push it back, and
 * activeCount lets the update and draw loops stop after the last active item. Outside mode 1,
 * effects of kinds 55 to 57 are drawn only by drawSpecial and all others only by drawVisible, so
 * callers can draw them in two passes.
 */
import javax.microedition.lcdui.Graphics;

public final class EffectPool {
   private FixedStack freeList;
   private MapEffect[] items;
   /**
    * The default of 80 is replaced by the constructor argument before the array is ever built.
    */
   private int capacity = 80;
   private int activeCount = 0;

   public EffectPool(int capacity) {
      this.capacity = capacity;
      this.freeList = new FixedStack(capacity);
   }

   private void ensureItems() {
      if(this.items == null) {
         this.items = new MapEffect[this.capacity];

         for(int i = 0; i < this.items.length; ++i) {
            this.items[i] = new MapEffect(this, i);
            this.freeList.push(i);
         }
      }

   }

   public final boolean add(int kind, int mode, int x, int y) {
      this.ensureItems();
      // Mode 1 skips the on-map and capacity checks; other effects that are off the map or over
      // capacity are not added but still return true, so false only means the free stack was
      // empty.
      if(mode == 1 || Camera.mapRect.containsXY(x, y) && this.activeCount < this.capacity) {
         int id;
         if((id = this.freeList.pop()) >= 0) {
            ++this.activeCount;
            this.items[id].activate(kind, mode, x, y);
            return true;
         } else {
            return false;
         }
      } else {
         return true;
      }
   }

   /**
    * addText does not call ensureItems, so the array must already have been built by an earlier
    * call.
    */
   public final boolean addText(String text) {
      int id;
      if((id = this.freeList.pop()) >= 0) {
         ++this.activeCount;
         this.items[id].setText(text);
         return true;
      } else {
         return false;
      }
   }

   public final void remove(MapEffect effect) {
      --this.activeCount;
      // Clamped at zero so an extra remove cannot leave a negative count.
      if(this.activeCount < 0) {
         this.activeCount = 0;
      }

      this.freeList.push(effect.id);
   }

   public final void setCapacity(int capacity) {
      this.ensureItems();
      // Only the admission limit changes, and only to a value below the built array length; the
      // array itself never shrinks.
      if(capacity >= 0 && capacity < this.items.length) {
         this.capacity = capacity;
      }

   }

   public final void updateAll() {
      this.ensureItems();
      int seen = 0;

      for(int i = 0; i < this.items.length; ++i) {
         MapEffect effect;
         if((effect = this.items[i]).active) {
            effect.update();
            ++seen;
            // Stopping after activeCount active items skips the rest of the array, which relies on
            // activeCount matching the number of active flags.
            if(seen >= this.activeCount) {
               break;
            }
         }
      }

   }

   public final void drawVisible(Graphics g) {
      this.ensureItems();
      int seen = 0;

      for(int i = 0; i < this.items.length; ++i) {
         MapEffect effect;
         if((effect = this.items[i]).active) {
            if(effect.mode == 1 || effect.kind != 55 && effect.kind != 56 && effect.kind != 57 && Camera.mapRect.containsPoint(effect.pos)) {
               effect.draw(g);
            }

            ++seen;
            if(seen >= this.activeCount) {
               break;
            }
         }
      }

   }

   public final void drawSpecial(Graphics g) {
      this.ensureItems();
      int seen = 0;

      for(int i = 0; i < this.items.length; ++i) {
         MapEffect effect;
         if((effect = this.items[i]).active) {
            if(effect.mode == 1 || (effect.kind == 55 || effect.kind == 56 || effect.kind == 57) && Camera.mapRect.containsPoint(effect.pos)) {
               effect.draw(g);
            }

            ++seen;
            if(seen >= this.activeCount) {
               break;
            }
         }
      }

   }
}
