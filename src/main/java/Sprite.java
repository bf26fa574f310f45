/*
 * A scrolling note for one or more lanes, marked by the positive entries in `slots`, that
 * `SongPlayer` timing moves down the screen and `GameScreen` draws. `update` recomputes the head
 * row from `origin` and the tail row from `origin + span` on each call. It uses
 * `SongPlayer.zoneOf` for the state and reports misses, holds and releases back to the player. The
 * static `colors`, `images` and `frames` arrays are shared by all notes and indexed by lane.
 * `GameCanvas2.singleNotes` limits checks and drawing to the first used lane.
 */
import javax.microedition.lcdui.Image;

public final class Sprite {
   public int type = 0;
   public static int[] colors = null;
   public static Image[] images = null;
   public static AnimatedSprite[] frames = null;
   public int state = 0;
   public int origin = 0;
   public byte[] slots = null;
   public int span = 0;
   public int position = 0;
   public boolean small = false;
   public int index = 0;

   public Sprite() {}

   /**
    * The window is widened by 10 before and 10 after, since `origin` is `time - 10` and `span` is
    * `length + 20`. A length of 150 or less makes a short note without a tail; for example 151
    * gives a long note with `span` 171.
    */
   public Sprite(int index, int time, byte type, int length, byte[] slots) {
      this.index = index;
      this.origin = time - 10;
      this.type = type;
      this.span = length + 20;
      this.slots = slots;
      if(length > 150) {
         this.small = false;
      } else {
         this.small = true;
      }
   }

   public final boolean isActive() {
      return this.state == 1 || this.state == 2;
   }

   public final boolean isPlaying() {
      return this.state == 1;
   }

   /**
    * `held` must be at least as long as `slots`. When no slot is positive, single-note mode
    * returns false, while the all-lanes mode returns true.
    */
   public final boolean isSatisfied(boolean[] held) {
      if(GameCanvas2.singleNotes){
	   // only the first used slot counts
	   for(int i = 0; i < this.slots.length; ++i) {
			if(this.slots[i] <= 0) {
				continue;
			}
			if (held[i]) {
				return true;
			} else {
				return false;
			}
		}
		return false;
      } else {
		  for(int i = 0; i < this.slots.length; ++i) {
			   if(this.slots[i] > 0 && !held[i]) {
				   return false;
			   }
	    	}
      }

      return true;
   }

   /**
    * Counts the lanes this note uses; the `span` field is not involved.
    */
   public final int getSpan() {
      int count = 0;
      for(int i = 0; i < this.slots.length; ++i) {
         if(this.slots[i] > 0) {
            ++count;
         }
      }

      return count;
   }

   /**
    * Both bounds are exclusive.
    */
   public final boolean isInRange(int from, int to) {
      return this.position > from && this.position < to;
   }

   public final void update(GameScreen screen, SongPlayer player, boolean highlight) {
      // State 3 notes are skipped entirely, with no position update and no drawing.
      if(screen != null && player != null && this.state != 3) {
         this.position = SongPlayer.timeToRow(this.origin);
         int endRow = SongPlayer.rowAt(this.origin + this.span);
         int tailWidth = 8;
         if(this.state == 2) {
            if(this.small) {
               if(SongPlayer.zoneOf(this.position) == 4) {
                  player.discardNote(this);
                  return;
               }
            } else {
               boolean released = false;
               // A held long note stays alive only while its tail row is above `baseY` and its
               // used lanes remain held. When it is released, the remaining rows are reported; for
               // example, `baseY` 200 and tail row 150 report 50.
               if(endRow < SongPlayer.baseY) {
                  for(int i = 0; i < this.slots.length; ++i) {
                     if(this.slots[i] > 0) {
                        if(!screen.isLaneHeld(i)) {
                           released = true;
                           break;
                        }
                        if(GameCanvas2.singleNotes) {
                           break;
                        }
                     }
                  }
               } else {
                  released = true;
               }

               if(released) {
                  player.noteReleased(this, SongPlayer.baseY - endRow);
                  player.discardNote(this);
                  return;
               }
               player.noteHeld(this);
               // The tail is drawn wider while the note is being held.
               tailWidth = 12;
            }
         } else {
            // An unheld note takes its zone as its state. It is drawn only in zone 1, and reaching
            // zone 4 counts as a miss and removes it.
            this.state = SongPlayer.zoneOf(this.position);
            if(this.state != 1) {
               if(this.state == 4) {
                  player.miss(false);
                  player.discardNote(this);
               }

               return;
            }
         }

         for(int i = 0; i < this.slots.length; ++i) {
            if(this.slots[i] > 0) {
               int lane = i;
               // Screen x is computed from the real lane before `lane` may be replaced for
               // highlighting.
               int startX = player.laneX(lane, this.position);
               int endX = player.laneX(lane, endRow);
               // highlighted notes use the last color/frame
               if(highlight) {
                  // The replaced index is also used for `colors` and `images` in `draw`, so those
                  // arrays must be at least as long as `frames`.
                  lane = Sprite.frames.length - 1;
               }
               draw(lane, startX, this.position, endX, endRow, tailWidth, screen);
               if(GameCanvas2.singleNotes) {
                  return;
               }
            }
         }
      }
   }

   private void draw(int lane, int x, int y, int endX, int endY, int tailWidth, GameScreen screen) {
      if(!this.small) {
         // Only long notes get a tail line, drawn from head to tail in the lane colour.
         screen.drawFadedLine(x, y, endX, endY, colors[lane], tailWidth, 0xA4);
      }

      if(this.type == 1) {
         // Type 1 notes need `frames`; when it is null nothing is drawn for them. Other types draw
         // the lane image centred on the head point.
         if(frames != null) {
            frames[lane].drawAt(screen, x, y);
            screen.resetClip();
            return;
         }
      } else {
         screen.drawImage(images[lane], x - images[lane].getWidth() / 2, y - images[lane].getHeight() / 2);
      }

   }
}
