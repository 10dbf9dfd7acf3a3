/*
 * Runs a card game between the player's hand (pile 0) and one to three computer hands, drawn with
 * javax.microedition.lcdui Graphics, and keeps round scores, stats, achievements and saved results
 * in the owning GameScreen. setup stores the rules and deals through setScreen(104). After that,
 * update advances the game logic and paint draws, and both branch on the same state code. Cards
 * are ints: value & 3 is the suit, (value - 1) / 4 is the rank group, and 53 to 56 are wild cards
 * drawn with the joker picture. piles, openCards and stock are zero-terminated arrays shared by
 * removeCard, playCard, takeFromStock and collectDiscards, and canStack decides every legal play.
 * Computer hands move by chooseMove when the cursorPos tick timeline reaches their slot, and paint
 * reports the end of the hand animations through animDone, which update waits for.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class StatsPanel {
   /**
    * Owning screen that supplies text drawing, strings, random numbers, images, input flags, the
    * frame counter and the persistent arrays saveData, scoreStats, achievementsUnlocked and
    * challengesCompleted.
    */
   private GameScreen game;
   /**
    * Screen code that update and paint branch on. 104 and 109 deal, 11 is play, 115 and 116 are
    * the hand's play and draw animations, 124 and 125 the computer's, 110 ends a round, 105 and
    * 106 end the match and 111 ends a challenge. setScreen stores it, and update also writes the
    * animation codes directly.
    */
   private int state;
   private int width;
   private int height;
   /**
    * Cards beyond 52 in the deck. Each deck, pile and stock array is 52 + extraCards long, and the
    * deck holds the values 1 to 52 + extraCards once each.
    */
   private int extraCards;
   /**
    * Number of hands, pile 0 being the player's. The layouts in setScreen(109) and paint and the
    * turn timeline in update handle 2, 3 and 4.
    */
   public int pileCount;
   /**
    * Cursor into the player's hand. removeCard and playCard step it back by one whenever pile 0
    * loses a card, so it stays inside the shrinking hand.
    */
   private int selectedIndex;
   /**
    * piles[p] holds pile p's card values from index 0 followed by zeros. The shifting loops stop
    * at the first 0, so pileSizes[p] must match the count of cards before it.
    */
   private int[][] piles;
   private int[] pileSizes;
   /**
    * Shuffled deck built in setScreen(104). setScreen(109) deals hands, the open card and the
    * stock from it in order.
    */
   private int[] deck;
   /**
    * Discard pile with its top at index 0. Each play shifts all ten entries down one and writes
    * index 0, and collectDiscards moves older entries back into the stock.
    */
   private int[] openCards;
   /**
    * Draw pile, read from index 0 and ended by a 0 entry. Drawing shifts the rest forward one
    * slot, and recycled cards are appended after the last non-zero entry.
    */
   private int[] stock;
   /**
    * Suit row 0 to 3 of the suit in force, the same index drawCardFace uses for suitRow. It comes
    * from the top card as (value - 1) & 3, or from a suit choice as chosenSuit - 1 wrapped to 3.
    */
   private int currentSuit;
   /**
    * Top-left corner of each computer pile, indexed by pile number minus one. Computer play
    * animations start from it.
    */
   private int[][] pileCoords;
   /**
    * Strip of four card-back rows; drawCardBack shows one row. Its size also sets the stock
    * position and the computer pile layout.
    */
   private Image cardBackImage;
   private Image cardImage;
   private Image backgroundImage;
   private Image frameImage;
   private Image markerImage;
   private Image frame1Image;
   private Image rankImage;
   private Image jokerImage;
   private Image suitImage;
   private Image shadowImage;
   private Image highlightImage;
   /**
    * Counts ticks while a message box is up. At 30 the message closes by itself.
    */
   private int waitTicks = 0;
   /**
    * Position of the card drawn by the computer animations 124 and 125, moved a step per update
    * call.
    */
   private int animX;
   private int animY;
   /**
    * Card shown sliding out of a computer pile in state 124.
    */
   private int movingCard;
   /**
    * Computer pile whose move is animating. update picks the slide direction from it and
    * pileCount.
    */
   private int animPile;
   /**
    * Stock and discard positions, computed in setScreen(11) from the image sizes.
    */
   private int stockX;
   private int stockY;
   private int discardX;
   private int discardY;
   /**
    * Card drawn by the player's play animation in state 115. It is 53 when a wild card is played,
    * since the declared value is picked only afterwards.
    */
   private int playedCard = 10;
   /**
    * Set when a round ends and cleared at the first confirm. While it is set, the round-end box
    * names the winner instead of the scores.
    */
   private boolean moved = false;
   /**
    * Rule switches from setup: allowQueens makes 9 to 12 cost turns, allowFree lets 25 to 28 go on
    * any card outside a penalty, allowStock lets the hand take a playable stock card, allowAces
    * makes 1 to 4 reverse the turn order, and allowTwos lets 49 to 52 answer a 49 to 52.
    */
   private boolean allowQueens = true;
   private boolean allowFree = true;
   private boolean allowStock = true;
   private boolean allowAces = true;
   private boolean allowTwos = true;
   /**
    * Game mode. 0 is the normal match with stats, achievements and saving, and 11 waits for the
    * action key before each computer move and ends after one round. 21 to 27 are challenges set up
    * in setScreen(109) and judged in setScreen(111).
    */
   public int variant;
   /**
    * Whether the down key may draw this turn. Turn setup sets it to 1, or to pendingCards - 1
    * after the playable stock card was taken, so with no penalty pending the down key then passes
    * without drawing.
    */
   private int pendingRuns;
   /**
    * First visible card of the player's hand row. drawPileRow moves it by at most one card per
    * paint to follow the selection.
    */
   private int scrollOffset;
   /**
    * Names shown for computer piles 1 to 3, filled from one wrapped string in setScreen(104).
    */
   private String[] playerNames = new String[]{"", "", ""};
   /**
    * First line of the three names in that wrapped string. A round end in variant 0 saves it to
    * saveData[18] so a resumed match keeps the names.
    */
   public int nameIndex;
   /**
    * Cards already animated in state 125, counted up to pendingTotal.
    */
   private int animStep = 0;
   /**
    * Pile sizes copied just before a draw. During animations 116 and 125 paint shows these sizes,
    * so a hand does not grow before its cards arrive.
    */
   private int[] savedSizes = new int[]{0, 0, 0, 0};
   /**
    * Set by paint once the 115 or 116 animation has run its course. update waits for it before
    * leaving that state.
    */
   private boolean animDone;
   private boolean dirty = false;
   public int count = 1;
   /**
    * True while pile 0 acts. When false, update runs the cursorPos timeline for the computer
    * hands.
    */
   private boolean playerTurn = true;
   /**
    * Tick timeline for the computer hands. It counts up from 0 after the player's turn, a computer
    * pile moves when it reaches 45, 90 or 135, and the cycle ends at 67, 112 or 157 for 2, 3 or 4
    * piles.
    */
   private int cursorPos;
   /**
    * Pile whose hand emptied, set by checkEmptyPiles. The round end credits it, and the end boxes
    * name it.
    */
   private int selectedPile = -1;
   /**
    * Rounds won by each pile. Reaching 3 ends the match in setScreen(110).
    */
   public int[] pileScores;
   /**
    * Cards the next hand must draw. Each 49 to 52 played adds 2, and the count is cleared when
    * someone draws.
    */
   private int pendingCards = 0;
   /**
    * True while a 9 to 12 or 49 to 52 waits for an answer. canStack then restricts the replies,
    * and drawing or sitting out ends it.
    */
   private boolean penaltyActive = false;
   /**
    * Number shown in draw and skip messages, and the number of cards the draw animations deal.
    */
   private int pendingTotal = 0;
   private String currentName = "";
   /**
    * Message box type: 0 none, 1 a draw, 3 a suit chosen by a computer, 4 turns to sit out. paint
    * also has text for 2.
    */
   private int messageMode = 0;
   /**
    * Set while pendingCards is above 3. The message then adds string 213.
    */
   private boolean longRun = false;
   /**
    * When set, the timeline branches jump cursorPos to another hand's slot. afterMove and
    * setScreen(11) clear it.
    */
   private boolean pendingFlip = false;
   /**
    * Suit picker shown after the player plays 25 to 28. While it is open, update steers chosenSuit
    * instead of running turns.
    */
   private boolean menuOpen = false;
   /**
    * Suit (value & 3, 0 to 3) demanded after a 25 to 28, or -1 at the start of a game. canStack
    * compares it with a card's value & 3.
    */
   private int chosenSuit = -1;
   /**
    * Turn order flag, flipped by each 1 to 4 played when allowAces is on. update runs the reversed
    * timeline while it is set.
    */
   private boolean reversed = false;
   /**
    * Which hand paint marks with a turn arrow, indexed by pile number.
    */
   private boolean[] showArrows = new boolean[]{false, false, false, false};
   /**
    * Turns each pile must still sit out after a 9 to 12 penalty.
    */
   private int[] waitCounts = new int[]{0, 0, 0, 0};
   /**
    * Number of 9 to 12 cards stacked in the current penalty. The hand that cannot answer sits out
    * that many turns.
    */
   private int queenCount = 0;
   private boolean endRound = false;
   private boolean busy = false;
   private int delayTicks = 0;
   private int lastDrop = -1;
   private int[] pileLevels = new int[]{2, 2, 2, 2};
   /**
    * Suit picker for a wild card the player plays. Its choice goes to jokerSuit (0 to 3), and the
    * rank picker follows.
    */
   private boolean jokerSuitOpen = false;
   private int jokerSuit = -1;
   /**
    * Rank picker for the player's wild card. menuRow runs from 2 to 14 and chosenIndex holds the
    * hand index of the wild card.
    */
   private boolean menuMode = false;
   private int menuRow = -1;
   private int chosenIndex = -1;
   /**
    * Keeps the player's turn setup to one run per turn.
    */
   private boolean turnPrepared = false;
   /**
    * Set when turn setup took the playable stock card. It keeps the turn with pile 0 when the
    * message closes, and the next confirm or down key clears it.
    */
   private boolean wasDealt = false;
   /**
    * Result of the last challenge. paint picks string 170 or 171 from it.
    */
   private boolean wonRound = false;
   /**
    * Set by variant 27. Draws into pile 0 then pass over stock cards above 40 and the cards 7 and
    * 8.
    */
   private boolean freeMove = false;
   /**
    * In variant 25, counts player plays of a 7 or 8 onto a 7 or 8 in one of the two discards
    * below. The second such play ends the challenge.
    */
   private int kingCount = 0;
   /**
    * Achievements earned this game, indexed like achievementsUnlocked. Indexes 2, 3, 4 and 6 to 9
    * raise a banner during play, 0 and 5 appear at round end and 1 at match end.
    */
   private boolean[] achievements;
   /**
    * Set by paint while the achievement banner is shown, so the end-of-round and match boxes wait
    * under it.
    */
   private boolean achieved = false;
   /**
    * In variant 0, counts the player's 25 to 28 plays. The fourth unlocks achievement 6.
    */
   private int flips = 0;
   private int moveTotal = 0;
   /**
    * Full turn cycles this round. A player win adds turnCount + 1 to the turn stats.
    */
   private int turnCount = 0;
   private int penaltyPlays = 0;
   /**
    * In variant 11, 1 once the action key allows the next computer move. Each computer move resets
    * it to 0.
    */
   private int lastAction = 0;

   /**
    * Keeps the screen and copies its size. Images and card arrays are created later by setup and
    * setScreen.
    */
   public StatsPanel(GameScreen screen) {
      this.game = screen;
      this.width = screen.width;
      this.height = screen.height;
   }

   /**
    * Stores the rules for a new match, zeroes all four round scores and deals through
    * setScreen(104). The first update call then moves on to the table layout in 109 and play in
    * 11. pileScores always has four entries whatever pileCount is.
    */
   public final void setup(int pileCount, int extraCards, boolean allowFree, boolean allowStock, boolean allowQueens, boolean allowAces, boolean allowTwos, int variant) {
      this.pileCount = pileCount;
      this.extraCards = extraCards;
      this.allowFree = allowFree;
      this.allowStock = allowStock;
      this.allowQueens = allowQueens;
      this.allowAces = allowAces;
      this.allowTwos = allowTwos;
      this.variant = variant;
      this.freeMove = false;
      // The array is created only on the first call. Both branches leave four zero scores, so a
      // new setup also ends any match in progress.
      if(this.pileScores == null) {
         this.pileScores = new int[4];

         for(int i = 0; i < 4; ++i) {
            this.pileScores[i] = 0;
         }
      } else {
         for(int i = 0; i < 4; ++i) {
            this.pileScores[i] = 0;
         }
      }

      this.setScreen(104);
   }

   // orders a pile by suit, then by value inside each suit
   private void sortPile(int pile) {
      // Selection sort with 57 as sentinel, since card values stay below 57. The sentinel means no
      // card was found in this pass and also marks slots already taken. Each pass takes the lowest
      // remaining card of suit, and a pass that finds none moves to the next suit. Example: [6, 1,
      // 5]: suit 0 gives nothing, suit 1 gives 1 then 5, suit 2 gives 6, so the result is [1, 5,
      // 6]. A value of 57 or more would never be taken, so sorted would not reach the pile size.
      int suit = 0;
      int lowest = 57;
      int lowestIndex = -1;
      int sorted = 0;
      int[] result = new int[this.pileSizes[pile]];

      while(this.pileSizes[pile] > sorted) {
         for(int i = 0; i < this.pileSizes[pile]; ++i) {
            if(suit == (this.piles[pile][i] & 3) && lowest > this.piles[pile][i]) {
               lowest = this.piles[pile][i];
               lowestIndex = i;
            }
         }

         if(lowest != 57) {
            result[sorted] = lowest;
            ++sorted;
            this.piles[pile][lowestIndex] = 57;
         } else {
            ++suit;
         }

         lowest = 57;
      }

      // Copies the sorted values back over the 57 markers. Entries past pileSizes are left
      // untouched.
      for(int i = 0; i < this.pileSizes[pile]; ++i) {
         this.piles[pile][i] = result[i];
      }
   }

   /**
    * Wraps text to maxWidth with the game font, then draws each line centred across the whole
    * screen width, lineHeight apart from top down.
    */
   private void drawCenteredText(Graphics graphics, String text, int maxWidth, int top) {
      String[] lines = this.game.wrapText(text, maxWidth, 0);
      int y = top;
      int widest = 0;

      for(int i = 0; i < lines.length; ++i) {
         if(this.game.measureText(lines[i], 0) > widest) {
            widest = this.game.measureText(lines[i], 0);
         }
      }

      for(int i = 0; i < lines.length; ++i) {
         this.game.drawText(graphics, lines[i], this.width - this.game.measureText(lines[i], 0) >> 1, y, 0, 8, 1, 0);
         y += this.game.lineHeight;
      }
   }

   /**
    * Draws frame number frame of a strip that holds columns equal frames side by side, by clipping
    * to one frame and shifting the image left. Example: strip 60 wide with 3 columns and frame 2
    * gives a 20-wide clip with the image drawn at x - 40. A frame at or past frameCount draws
    * nothing. The clip stays set afterwards, and anchor 20 is Graphics.TOP | Graphics.LEFT.
    */
   private void drawClippedImage(Graphics graphics, Image image, int x, int y, int baseFrame, int frameCount, int columns, int frame, boolean flipH, boolean flipV) {
      if(frame < frameCount) {
         graphics.setClip(x, y, image.getWidth() / columns, image.getHeight());
         graphics.drawImage(image, x - image.getWidth() / columns * frame, y, 20);
      }
   }

   /**
    * back holds four card-back rows stacked vertically, and frame picks one of them. Example: a
    * back 120 high with frame 2 gives a 30-high clip with the image drawn at y - 60. With useFace
    * the face image is drawn whole at its own height instead.
    */
   private void drawCardBack(Graphics graphics, Image back, Image face, int x, int y, int frame, int frameCount, boolean useFace) {
      int clipWidth = back.getWidth();
      int clipHeight;
      int row;
      if(useFace) {
         clipHeight = face.getHeight();
         row = 0;
      } else {
         clipHeight = back.getHeight() / 4;
         row = frame;
      }

      graphics.setClip(x, y, clipWidth, clipHeight);
      graphics.drawImage(useFace?face:back, x, y - clipHeight * row, 20);
   }

   /**
    * Draws a computer hand as overlapping cards, centred on x when horizontal and on y when
    * vertical. Face-up cards step half a face width across or 3/8 of a face height down, and backs
    * step a quarter of the back width or height / 16, which is a quarter of one back row. When the
    * hand does not fit, only visible cards are drawn: a face-down fan is cut, and a face-up fan
    * slides first back and forth over time.
    */
   private void drawFan(Graphics graphics, Image back, Image face, Image suits, Image joker, Image ranks, int x, int y, int areaHeight, int areaWidth, int ticks, boolean visibleFlag, int count, boolean faceUp, boolean horizontal, boolean extraFlag, int[] cards) {
      int visible = count;
      int first = 0;
      if(horizontal) {
         if(faceUp) {
            // Example: area 200 wide with a face 20 wide and 20 cards needs 10 * 20 + 10 = 210,
            // which is too wide, so visible = (200 - 20) / 10 + 1 = 19.
            if((face.getWidth() >> 1) * visible + (face.getWidth() >> 1) > areaWidth) {
               visible = (areaWidth - face.getWidth()) / (face.getWidth() >> 1) + 1;
               // slide back and forth over the cards that do not fit
               int phase;
               // One step per 32 ticks over a period of 2 * (count - visible + 1). Example: count
               // 10 with visible 6 gives period 10, phases 0 to 4 give first 0 to 4, and phases 5
               // to 9 give 9 - phase, falling back from 4 to 0.
               if((phase = (ticks >> 5) % (count - visible + 1 << 1)) < count - visible + 1) {
                  first = phase;
               } else if(phase >= count - visible + 1) {
                  first = (count - visible << 1) + 1 - phase;
               }
            }
         } else if((back.getWidth() >> 2) * (visible + 2) > areaWidth) {
            // Face-down horizontal fans are only cut to the cards that fit, with room for two more
            // steps left over.
            visible = (areaWidth - (back.getWidth() >> 1)) / (back.getWidth() >> 2);
         }
      } else if(faceUp) {
         // The vertical face-up step is h / 4 + h / 8. Example: h 40 gives a step of 15, and with
         // area 120 and 10 cards 15 * 11 = 165 is too tall, so visible = 120 / 15 - 2 = 6.
         if(((face.getHeight() >> 2) + (face.getHeight() >> 3)) * (visible + 1) >= areaHeight) {
            visible = areaHeight / ((face.getHeight() >> 2) + (face.getHeight() >> 3)) - 2;
            int phase;
            // The period here is 2 * (count - visible). Example: count 10 with visible 6 gives
            // period 8, phases 0 to 4 give first 0 to 4, and phases 5 to 7 give 8 - phase, which
            // is 3, 2 and 1.
            if((phase = (ticks >> 5) % (count - visible << 1)) < count - visible + 1) {
               first = phase;
            } else if(phase >= count - visible) {
               first = (count - visible << 1) - phase;
            }
         }
      } else if((back.getHeight() >> 4) * (visible + 3) > areaHeight) {
         // Face-down vertical fans are cut to the cards that fit, leaving three steps spare.
         visible = areaHeight / (back.getHeight() >> 4) - 3;
      }

      // Only cards first to first + visible - 1 are drawn, packed from the start of the fan. A
      // vertical face-up card is shifted by half the width gap between back and face so it lines
      // up with the backs.
      for(int i = first; i < visible + first; ++i) {
         if(faceUp) {
            this.drawCardFace(graphics, face, suits, joker, ranks, horizontal?x - (visible * (face.getWidth() >> 1) >> 1) + (face.getWidth() >> 1) * (i - first) - (faceUp?face.getWidth() >> 2:(face.getWidth() >> 1) - (face.getWidth() >> 3)):x + (back.getWidth() - face.getWidth() >> 1), horizontal?y:y - ((visible + 2) * ((face.getHeight() >> 2) + (face.getHeight() >> 3)) >> 1) + ((face.getHeight() >> 2) + (face.getHeight() >> 3)) * (i - first), cards[i]);
         } else {
            this.drawCardBack(graphics, back, face, horizontal?x - (visible * (back.getWidth() >> 2) >> 1) + (back.getWidth() >> 2) * (i - first) - (faceUp?back.getWidth() >> 3:(back.getWidth() >> 1) - (back.getWidth() >> 3)):x, horizontal?y:y - ((visible + 2) * (back.getHeight() >> 4) >> 1) + (back.getHeight() >> 4) * (i - first), 0, 4, faceUp);
         }
      }
   }

   /**
    * Draws the blank face, then ranks in two corners from a strip of 26 rows, each (height / 2) /
    * 13 high, and suits in two corners from a strip of 4 rows. For 1 to 52 the chains below give
    * suitRow = (value - 1) & 3, with rankRow = 12 - group for suit rows 0 and 3 and 25 - group for
    * suit rows 1 and 2, where group is (value - 1) / 4.
    */
   private void drawCardFace(Graphics graphics, Image card, Image suits, Image joker, Image ranks, int x, int y, int value) {
      int cardWidth = card.getWidth();
      int cardHeight = card.getHeight();
      graphics.setClip(x, y, cardWidth, cardHeight);
      graphics.drawImage(card, x, y, 20);
      // Example: 14 has group 3 and suitRow 1, so rankRow is 22. 49 has group 12 and suitRow 0, so
      // both rows are 0.
      int rankRow = 0;
      int suitRow = 0;
      int shift = 0;
      // These three cover suit row 0 of groups 1 to 3. The chain below covers every other value,
      // and values it does not list keep both rows at 0.
      if(value == 5) {
         rankRow = 11;
      } else if(value == 9) {
         rankRow = 10;
      } else if(value == 13) {
         rankRow = 9;
      }

      if(value == 8) {
         rankRow = 11;
         suitRow = 3;
      } else if(value == 12) {
         rankRow = 10;
         suitRow = 3;
      } else if(value == 16) {
         rankRow = 9;
         suitRow = 3;
      }

      if(value == 6) {
         rankRow = 24;
         suitRow = 1;
      } else if(value == 10) {
         rankRow = 23;
         suitRow = 1;
      } else if(value == 14) {
         rankRow = 22;
         suitRow = 1;
      } else if(value == 7) {
         rankRow = 24;
         suitRow = 2;
      } else if(value == 11) {
         rankRow = 23;
         suitRow = 2;
      } else if(value == 15) {
         rankRow = 22;
         suitRow = 2;
      } else if(value == 1) {
         rankRow = 12;
      } else if(value == 4) {
         rankRow = 12;
         suitRow = 3;
      } else if(value == 2) {
         rankRow = 25;
         suitRow = 1;
      } else if(value == 3) {
         rankRow = 25;
         suitRow = 2;
      } else if(value == 24) {
         rankRow = 7;
         suitRow = 3;
      } else if(value == 23) {
         rankRow = 20;
         suitRow = 2;
      } else if(value == 22) {
         rankRow = 20;
         suitRow = 1;
      } else if(value == 21) {
         rankRow = 7;
      } else if(value == 20) {
         rankRow = 8;
         suitRow = 3;
         // Rank rows 8 and 21 are drawn one pixel further right at the top-left corner.
         shift = 1;
      } else if(value == 19) {
         rankRow = 21;
         suitRow = 2;
         shift = 1;
      } else if(value == 18) {
         rankRow = 21;
         suitRow = 1;
         shift = 1;
      } else if(value == 17) {
         rankRow = 8;
         shift = 1;
      } else if(value == 28) {
         rankRow = 6;
         suitRow = 3;
      } else if(value == 27) {
         rankRow = 19;
         suitRow = 2;
      } else if(value == 26) {
         rankRow = 19;
         suitRow = 1;
      } else if(value == 25) {
         rankRow = 6;
      } else if(value == 32) {
         rankRow = 5;
         suitRow = 3;
      } else if(value == 31) {
         rankRow = 18;
         suitRow = 2;
      } else if(value == 30) {
         rankRow = 18;
         suitRow = 1;
      } else if(value == 29) {
         rankRow = 5;
      } else if(value == 36) {
         rankRow = 4;
         suitRow = 3;
      } else if(value == 35) {
         rankRow = 17;
         suitRow = 2;
      } else if(value == 34) {
         rankRow = 17;
         suitRow = 1;
      } else if(value == 33) {
         rankRow = 4;
      } else if(value == 40) {
         rankRow = 3;
         suitRow = 3;
      } else if(value == 39) {
         rankRow = 16;
         suitRow = 2;
      } else if(value == 38) {
         rankRow = 16;
         suitRow = 1;
      } else if(value == 37) {
         rankRow = 3;
      } else if(value == 44) {
         rankRow = 2;
         suitRow = 3;
      } else if(value == 43) {
         rankRow = 15;
         suitRow = 2;
      } else if(value == 42) {
         rankRow = 15;
         suitRow = 1;
      } else if(value == 41) {
         rankRow = 2;
      } else if(value == 48) {
         rankRow = 1;
         suitRow = 3;
      } else if(value == 47) {
         rankRow = 14;
         suitRow = 2;
      } else if(value == 46) {
         rankRow = 14;
         suitRow = 1;
      } else if(value == 45) {
         rankRow = 1;
      } else if(value == 52) {
         rankRow = 0;
         suitRow = 3;
      } else if(value == 51) {
         rankRow = 13;
         suitRow = 2;
      } else if(value == 50) {
         rankRow = 13;
         suitRow = 1;
      } else if(value == 49) {
         rankRow = 0;
      } else if(value != 53 && value != 54 && value != 55 && value != 56 && value != 57) {
         if(value == 58) {
            suitRow = 1;
         } else if(value == 59) {
            suitRow = 2;
         } else if(value == 60) {
            suitRow = 3;
         } else if(value == 61) {
            rankRow = 16;
         } else if(value == 62) {
            rankRow = 17;
         } else if(value == 63) {
            rankRow = 18;
         } else if(value == 64) {
            rankRow = 19;
         } else if(value == 65) {
            rankRow = 20;
         } else if(value == 66) {
            rankRow = 21;
         }
      }

      // 53 to 56 draw the joker picture centred on the card, 61 and above draw only the rank
      // corners, and 57 to 60 only the suit corners. The suit pickers show 57 to 60 as a plain
      // card of that suit.
      if(value > 52) {
         if(value == 53 || value == 54 || value == 55 || value == 56) {
            graphics.setClip(x + (cardWidth - joker.getWidth() >> 1), y + (cardHeight - joker.getHeight() >> 1), joker.getWidth(), joker.getHeight());
            graphics.drawImage(joker, x + (cardWidth - joker.getWidth() >> 1), y + (cardHeight - joker.getHeight() >> 1), 20);
         }

         if(value >= 61) {
            graphics.setClip(x + 2 + shift, y + 2, ranks.getWidth(), (ranks.getHeight() >> 1) / 13);
            graphics.drawImage(ranks, x + 2 + shift, y + 2 - (ranks.getHeight() >> 1) / 13 * rankRow, 20);
            if(rankRow == 21) {
               graphics.setClip(x - 1 + card.getWidth() - ranks.getWidth(), y - 3 + card.getHeight() - (ranks.getHeight() >> 1) / 13, ranks.getWidth(), (ranks.getHeight() >> 1) / 13);
               graphics.drawImage(ranks, x - 1 + card.getWidth() - ranks.getWidth(), y - 3 + card.getHeight() - (ranks.getHeight() >> 1) / 13 - (ranks.getHeight() >> 1) / 13 * rankRow, 20);
            } else {
               graphics.setClip(x + 3 + card.getWidth() - ranks.getWidth(), y - 3 + card.getHeight() - (ranks.getHeight() >> 1) / 13, ranks.getWidth(), (ranks.getHeight() >> 1) / 13);
               graphics.drawImage(ranks, x + 3 + card.getWidth() - ranks.getWidth(), y - 3 + card.getHeight() - (ranks.getHeight() >> 1) / 13 - (ranks.getHeight() >> 1) / 13 * rankRow, 20);
            }
         }

         if(value == 57 || value == 58 || value == 59 || value == 60) {
            graphics.setClip(x - 2 + card.getWidth() - suits.getWidth(), y + 2, suits.getWidth(), suits.getHeight() >> 2);
            graphics.drawImage(suits, x - 2 + card.getWidth() - suits.getWidth(), y + 2 - (suits.getHeight() >> 2) * suitRow, 20);
            graphics.setClip(x + 2, y - 3 + card.getHeight() - (suits.getHeight() >> 2), suits.getWidth(), suits.getHeight() >> 2);
            graphics.drawImage(suits, x + 2, y - 3 + card.getHeight() - (suits.getHeight() >> 2) - (suits.getHeight() >> 2) * suitRow, 20);
         }
      } else {
         // The top-left rank clip depends on the row: row 11 is clipped one pixel lower and
         // shorter, and rows 21 and 8 start one pixel further left.
         if(rankRow == 11) {
            graphics.setClip(x + 2 + shift, y + 3, ranks.getWidth(), (ranks.getHeight() >> 1) / 13 - 1);
            graphics.drawImage(ranks, x + 2 + shift, y + 2 - (ranks.getHeight() >> 1) / 13 * rankRow, 20);
         } else if(rankRow != 21 && rankRow != 8) {
            graphics.setClip(x + 2 + shift, y + 2, ranks.getWidth(), (ranks.getHeight() >> 1) / 13);
            graphics.drawImage(ranks, x + 2 + shift, y + 2 - (ranks.getHeight() >> 1) / 13 * rankRow, 20);
         } else {
            graphics.setClip(x + 1 + shift, y + 2, ranks.getWidth(), (ranks.getHeight() >> 1) / 13);
            graphics.drawImage(ranks, x + 1 + shift, y + 2 - (ranks.getHeight() >> 1) / 13 * rankRow, 20);
         }

         // Bottom-right rank: rows 21 and 8 sit one pixel in from the edge, rows 10 to 12 and 23
         // to 25 sit flush with it, and the rest sit two pixels out. Row 11 also gets a shorter
         // clip.
         if(rankRow != 21 && rankRow != 8) {
            if(rankRow != 11 && rankRow != 24 && rankRow != 12 && rankRow != 25 && rankRow != 10 && rankRow != 23) {
               graphics.setClip(x + 2 + card.getWidth() - ranks.getWidth(), y - 3 + card.getHeight() - (ranks.getHeight() >> 1) / 13, ranks.getWidth(), (ranks.getHeight() >> 1) / 13);
               graphics.drawImage(ranks, x + 2 + card.getWidth() - ranks.getWidth(), y - 3 + card.getHeight() - (ranks.getHeight() >> 1) / 13 - (ranks.getHeight() >> 1) / 13 * rankRow, 20);
            } else {
               if(rankRow == 11) {
                  graphics.setClip(x + card.getWidth() - ranks.getWidth(), y - 2 + card.getHeight() - (ranks.getHeight() >> 1) / 13, ranks.getWidth(), (ranks.getHeight() >> 1) / 13 - 2);
               } else {
                  graphics.setClip(x + card.getWidth() - ranks.getWidth(), y - 3 + card.getHeight() - (ranks.getHeight() >> 1) / 13, ranks.getWidth(), (ranks.getHeight() >> 1) / 13);
               }

               graphics.drawImage(ranks, x + card.getWidth() - ranks.getWidth(), y - 3 + card.getHeight() - (ranks.getHeight() >> 1) / 13 - (ranks.getHeight() >> 1) / 13 * rankRow, 20);
            }
         } else {
            graphics.setClip(x - 1 + card.getWidth() - ranks.getWidth(), y - 3 + card.getHeight() - (ranks.getHeight() >> 1) / 13, ranks.getWidth(), (ranks.getHeight() >> 1) / 13);
            graphics.drawImage(ranks, x - 1 + card.getWidth() - ranks.getWidth(), y - 3 + card.getHeight() - (ranks.getHeight() >> 1) / 13 - (ranks.getHeight() >> 1) / 13 * rankRow, 20);
         }

         // Suit symbol at the top-right and again at the bottom-left, both from row suitRow of the
         // four-row strip.
         graphics.setClip(x - 3 + card.getWidth() - suits.getWidth(), y + 2, suits.getWidth(), suits.getHeight() >> 2);
         graphics.drawImage(suits, x - 3 + card.getWidth() - suits.getWidth(), y + 2 - (suits.getHeight() >> 2) * suitRow, 20);
         graphics.setClip(x + 2, y - 3 + card.getHeight() - (suits.getHeight() >> 2), suits.getWidth(), suits.getHeight() >> 2);
         graphics.drawImage(suits, x + 2, y - 3 + card.getHeight() - (suits.getHeight() >> 2) - (suits.getHeight() >> 2) * suitRow, 20);
      }
   }

   /**
    * Draws the player's hand as a row overlapping by half a card, centred on centerX. The selected
    * card is raised half a card when raiseSelected is on and gets a marker when showMarker is on.
    * Example: a card 20 wide on a 176-wide screen fits 13 cards, since 10 * 13 + 19 = 149 is not
    * over 156, and from 14 cards on visible = 1 + 136 / 10 = 14, so scrolling starts at 15 cards.
    */
   private void drawPileRow(Graphics graphics, Image card, Image suits, Image joker, Image ranks, int centerX, int y, int count, int selected, Image marker, boolean raiseSelected, int[] cards, boolean showMarker) {
      int visible;
      if((card.getWidth() >> 1) * count - 1 + card.getWidth() > this.width - card.getWidth()) {
         visible = 1 + (this.width - (card.getWidth() << 1)) / (card.getWidth() >> 1);
         // keep the selected card inside the visible part of the row
         if(selected >= visible + this.scrollOffset && selected < count) {
            ++this.scrollOffset;
         } else if(selected <= this.scrollOffset && selected > -1) {
            --this.scrollOffset;
         }

         // Clamps the window so it cannot run past the last card or below 0.
         if(visible + this.scrollOffset > count) {
            --this.scrollOffset;
         }

         if(this.scrollOffset < 0) {
            this.scrollOffset = 0;
         }
      } else {
         visible = count;
      }

      for(int i = this.scrollOffset; i < visible + this.scrollOffset; ++i) {
         // Slots are filled from scrollOffset on, so slot 0 shows card scrollOffset.
         this.drawCardFace(graphics, card, suits, joker, ranks, centerX - visible / 2 * (card.getWidth() >> 1) + (card.getWidth() >> 1) * (i - this.scrollOffset) - (card.getWidth() >> 2), i == selected && raiseSelected?y - (card.getHeight() >> 1):y, cards[i]);
      }

      // The clip is reset to the full screen because drawCardFace leaves a card-sized clip. The
      // marker sits at the card's base when it is raised and half a card down otherwise.
      if(showMarker) {
         for(int i = this.scrollOffset; i < visible + this.scrollOffset; ++i) {
            if(i == selected) {
               graphics.setClip(0, 0, this.width, this.height);
               graphics.drawImage(marker, centerX - (visible >> 1) * (card.getWidth() >> 1) + (card.getWidth() >> 1) * (i - this.scrollOffset) - (card.getWidth() >> 1), raiseSelected?y:y + (card.getHeight() >> 1), 20);
            }
         }
      }

      // Scroll hints appear only when cards are hidden: "<" for cards to the left and ">" for
      // cards to the right.
      if(visible != count) {
         if(this.scrollOffset > 0) {
            this.game.drawText(graphics, "<", (this.width >> 5) - (this.game.measureText(">", 0) >> 1), y + (card.getHeight() >> 1) - (this.game.lineHeight >> 1), 0, 8, 0, 0);
         }

         if(visible + this.scrollOffset != count) {
            this.game.drawText(graphics, ">", this.width - (this.width >> 5) - (this.game.measureText("<", 0) >> 1) - 1, y + (card.getHeight() >> 1) - (this.game.lineHeight >> 1), 0, 8, 0, 0);
         }
      }
   }

   /**
    * Deals count cards from the front of the stock into a pile one at a time, then sorts the pile.
    * A card is only added while the pile holds a card and the stock is not empty, and each step
    * shifts the stock forward by one.
    */
   private void takeFromStock(int pile, int count) {
      // Counts delayTicks down and clears busy once it reaches 0. removeCard and selectCard open
      // with the same steps.
      if(this.delayTicks <= 0) {
         this.busy = false;
      }

      if(this.delayTicks > 0) {
         --this.delayTicks;
      }

      // Drawing answers a pending penalty, so the penalty ends here.
      this.penaltyActive = false;
      // currentSuit is the suit row of the top card, (value - 1) & 3. When the top card is 1 to 4
      // it follows the chosen suit instead: chosen suit c gives c - 1, with 0 wrapping to 3.
      this.currentSuit = this.openCards[0] - 1 & 3;
      if(1 <= this.openCards[0] && 4 >= this.openCards[0]) {
         this.currentSuit = this.chosenSuit - 1;
         if(this.currentSuit < 0) {
            this.currentSuit = 3;
         }
      }

      for(int n = 0; n < count; ++n) {
         // Example with freeMove on: stock [45, 8, 12, ...] gives found 2, so the pile gets 12,
         // stock[2] takes 45, and the shift then leaves [8, 45, ...].
         if(this.freeMove && pile == 0) {
            if(this.pileSizes[pile] > 0 && this.stock[0] != 0) {
               ++this.pileSizes[pile];
               // skip cards above 40 and the cards 7 and 8
               int found = 0;
               while((this.stock[found] > 40 || this.stock[found] == 7 || this.stock[found] == 8) && this.stock[found] != 0) {
                  ++found;
               }

               this.piles[pile][this.pileSizes[pile] - 1] = this.stock[found];
               this.stock[found] = this.stock[0];
            }

            for(int i = 0; this.stock[i] != 0; ++i) {
               this.stock[i] = this.stock[i + 1];
            }
         } else {
            if(this.pileSizes[pile] > 0 && this.stock[0] != 0) {
               ++this.pileSizes[pile];
               this.piles[pile][this.pileSizes[pile] - 1] = this.stock[0];
            }

            // Copies each entry from the next until it copies the closing 0, so the stock needs a
            // 0 after its last card.
            for(int i = 0; this.stock[i] != 0; ++i) {
               this.stock[i] = this.stock[i + 1];
            }
         }
      }

      // In state 116 the sort waits until update sees the draw animation end, so the row drawn
      // during the flight keeps its order.
      if(this.state != 116) {
         this.sortPile(pile);
      }
   }

   /**
    * Plays a hand card onto the discard pile. It shrinks the count, pushes the card on openCards,
    * removes it from the pile by compacting, then recycles discards and applies the card's effects
    * in afterMove.
    */
   private void removeCard(int pile, int index) {
      --this.pileSizes[pile];
      if(this.selectedIndex > 0 && pile == 0) {
         --this.selectedIndex;
      }

      if(this.delayTicks <= 0) {
         this.busy = false;
      }

      if(this.delayTicks > 0) {
         --this.delayTicks;
      }

      // Shifts the discard pile down one. The entry at index 9 falls off.
      for(int i = this.openCards.length - 2; i >= 0; --i) {
         this.openCards[i + 1] = this.openCards[i];
      }

      this.openCards[0] = this.piles[pile][index];
      // -1 marks the removed slot, and the loop copies each later entry one step forward from
      // there. Example: [3, 9, 14, 0] with index 1 becomes [3, 14, 0, 0]. The row needs a 0 after
      // its last card.
      this.piles[pile][index] = -1;
      boolean removed = false;

      for(int i = 0; this.piles[pile][i] != 0; ++i) {
         if(this.piles[pile][i] == -1) {
            removed = true;
         }

         if(removed) {
            this.piles[pile][i] = this.piles[pile][i + 1];
         }
      }

      this.collectDiscards();
      this.afterMove(pile, this.openCards[0]);
   }

   /**
    * Returns older discards to the end of the stock so drawing can continue. jokerIndex ends as
    * the deepest of the ten slots holding 53 to 56, or -1 when there is none.
    */
   private void collectDiscards() {
      int jokerIndex = -1;
      int end = 0;

      for(int i = 0; i < 10; ++i) {
         if(53 <= this.openCards[i] && 56 >= this.openCards[i]) {
            jokerIndex = i;
         }
      }

      // A wild card deeper than index 2: the slot just above it is cleared, and the wild card and
      // the cards below it, up to index 8, are appended to the stock.
      if(jokerIndex > 2) {
         while(this.stock[end] != 0) {
            ++end;
         }

         this.openCards[jokerIndex - 1] = 0;

         for(int i = jokerIndex; i < 9 && this.openCards[i] != 0; ++i) {
            this.stock[end + i - jokerIndex] = this.openCards[i];
            this.openCards[i] = 0;
         }
      }

      // With no wild card, or one in the top two slots, the top three cards stay. Indexes 3 to 8
      // go to the stock. Example: [20, 14, 9, 33, 5, 0, ...] gives the stock 33 and 5 and leaves
      // [20, 14, 9, 0, ...]. A wild card at index 2 leaves the pile as it is.
      if(jokerIndex < 2) {
         while(this.stock[end] != 0) {
            ++end;
         }

         int i = 3;

         while(i < 9 && this.openCards[i] != 0) {
            this.stock[end + i - 3] = this.openCards[i];
            this.openCards[i] = 0;
            ++i;
            System.out.println(" zrzucanie kart " + i);
         }
      }
   }

   /**
    * Starts playing the wild card at index. For the player it opens the suit picker, and the rank
    * picker later plays it through playCard(0, value). A computer declares the smallest value from
    * 1 to 52 that canStack accepts and plays it at once. Example: with top 20 and no penalty, 4
    * shares its suit, so the card is declared 4. If no value fits, the card stays in the hand.
    */
   private void selectCard(int pile, int index) {
      if(this.delayTicks == 0) {
         this.busy = false;
      }

      if(this.delayTicks > 0) {
         --this.delayTicks;
      }

      if(pile == 0) {
         this.chosenIndex = index;
         this.jokerSuitOpen = true;
         this.jokerSuit = 0;
      } else {
         this.chosenIndex = index;

         for(int value = 1; value < 53; ++value) {
            if(this.canStack(value)) {
               this.playCard(pile, value);
               return;
            }
         }
      }
   }

   /**
    * Plays the wild card at chosenIndex as value. The removal matches removeCard, but two pushes
    * follow, so openCards[0] is the declared value and openCards[1] is the wild card itself.
    * afterMove then sees the declared value.
    */
   private void playCard(int pile, int value) {
      --this.pileSizes[pile];
      if(this.selectedIndex > 0 && pile == 0) {
         --this.selectedIndex;
      }

      for(int i = this.openCards.length - 2; i >= 0; --i) {
         this.openCards[i + 1] = this.openCards[i];
      }

      this.openCards[0] = this.piles[pile][this.chosenIndex];
      this.piles[pile][this.chosenIndex] = -1;
      boolean removed = false;

      for(int i = 0; this.piles[pile][i] != 0; ++i) {
         if(this.piles[pile][i] == -1) {
            removed = true;
         }

         if(removed) {
            this.piles[pile][i] = this.piles[pile][i + 1];
         }
      }

      for(int i = this.openCards.length - 2; i >= 0; --i) {
         this.openCards[i + 1] = this.openCards[i];
      }

      this.openCards[0] = value;
      // In variant 0, the player emptying the hand with a declared 8 unlocks achievement 5.
      if(this.variant == 0 && this.pileSizes[0] == 0 && this.game.achievementsUnlocked[5] == 0 && this.openCards[0] == 8) {
         this.game.achievementsUnlocked[5] = 1;
         this.achievements[5] = true;
      }

      this.collectDiscards();
      this.afterMove(pile, this.openCards[0]);
   }

   /**
    * Picks a computer move for pile and starts its animation. The order is: sit out a waiting
    * turn; in variant 25 a 7 or 8 that fits; the first non-wild card canStack accepts; a wild
    * card; turning pending 9 to 12 cards into waits; otherwise drawing pendingCards or one card.
    * Plays go to state 124 and draws to state 125.
    */
   private void chooseMove(int pile) {
      int index = 0;
      int jokerIndex = -1;
      if(!this.penaltyActive) {
         this.longRun = false;
      }

      // A waiting pile only uses up one of its skipped turns.
      if(this.waitCounts[pile] > 0) {
         --this.waitCounts[pile];
         if(this.delayTicks > 0) {
            --this.delayTicks;
         }
      } else {
         if(this.variant == 25) {
            for(int i = 0; i < this.pileSizes[pile]; ++i) {
               if(this.canStack(this.piles[pile][i]) && (this.piles[pile][i] == 8 || this.piles[pile][i] == 7)) {
                  this.movingCard = this.piles[pile][i];
                  this.removeCard(pile, i);
                  this.game.frameCounter = 0;
                  this.state = 124;
                  this.animPile = pile;
                  this.animX = this.pileCoords[pile - 1][0];
                  this.animY = this.pileCoords[pile - 1][1];
                  return;
               }
            }
         }

         // The hand is sorted by suit and then value, so the first fit is the lowest fitting card
         // of the lowest suit. Wild cards are passed over and kept as a last resort, jokerIndex
         // holding the last one seen.
         while(this.piles[pile][index] != 0) {
            if(53 <= this.piles[pile][index] && 56 >= this.piles[pile][index]) {
               jokerIndex = index;
               ++index;
               continue;
            }

            if(this.canStack(this.piles[pile][index])) {
               this.movingCard = this.piles[pile][index];
               this.removeCard(pile, index);
               this.game.frameCounter = 0;
               this.state = 124;
               this.animPile = pile;
               this.animX = this.pileCoords[pile - 1][0];
               this.animY = this.pileCoords[pile - 1][1];
               return;
            }

            ++index;
         }

         if(jokerIndex > -1) {
            this.movingCard = this.piles[pile][jokerIndex];
            this.selectCard(pile, jokerIndex);
            this.game.frameCounter = 0;
            this.state = 124;
            this.animPile = pile;
            this.animX = this.pileCoords[pile - 1][0];
            this.animY = this.pileCoords[pile - 1][1];
            // A pile placed below the top third starts its slide two thirds of a card height
            // lower.
            if(this.animY > this.height / 3) {
               this.animY += (this.cardImage.getHeight() << 1) / 3;
            }

            return;
         }

         // An unanswered 9 to 12 penalty costs queenCount turns, this turn being the first of
         // them. The penalty is cleared so the next hand plays freely.
         if(this.queenCount > 0) {
            this.messageMode = 4;
            this.waitTicks = 0;
            this.pendingTotal = this.queenCount;
            if(pile >= 1 && pile < 4) {
               this.currentName = this.playerNames[pile - 1];
            }

            this.waitCounts[pile] = this.queenCount;
            this.queenCount = 0;
            this.penaltyActive = false;
            --this.waitCounts[pile];
            return;
         }

         // Message type 1 announces the draw only while the stock has cards. pendingTotal is the
         // count shown and animated.
         this.waitTicks = 0;
         if(this.stock[0] != 0) {
            this.messageMode = 1;
         } else {
            this.messageMode = 0;
         }

         if(this.pendingCards == 0) {
            this.pendingTotal = 1;
         } else {
            this.pendingTotal = this.pendingCards;
         }

         if(pile >= 1 && pile < 4) {
            this.currentName = this.playerNames[pile - 1];
         }

         this.game.frameCounter = 0;
         this.state = 125;

         // Sizes are saved before drawing so the fan keeps its old size until state 125 ends.
         for(int i = 0; i < this.pileCount; ++i) {
            this.savedSizes[i] = this.pileSizes[i];
         }

         this.animPile = pile;
         this.animX = this.stockX;
         this.animY = this.stockY;
         // A draw penalty is dealt one card at a time, and each call sorts the pile.
         if(this.pendingCards > 0) {
            for(int i = 0; i < this.pendingCards; ++i) {
               this.takeFromStock(pile, 1);
            }

            this.pendingCards = 0;
            this.penaltyActive = false;
            return;
         }

         this.takeFromStock(pile, 1);
         this.pendingCards = 0;
         this.penaltyActive = false;
      }
   }

   /**
    * Bookkeeping after every play, with the played card already on top. Stats and achievements
    * count only the player's plays in variant 0. The card effects apply to every pile: 25 to 28
    * demand a suit, 1 to 4 reverse the turn order, 9 to 12 add a turn skip, and 49 to 52 add two
    * cards to draw.
    */
   private void afterMove(int pile, int value) {
      ++this.moveTotal;
      this.pendingFlip = false;
      this.longRun = false;
      if(this.variant == 0) {
         // pendingCards does not yet include the card just played, because its +2 comes further
         // down. Answering with 45 to 52 while 8 or more are pending unlocks achievement 3 and
         // also marks 2, and 4 or more unlocks achievement 2.
         if(pile == 0 && this.game.achievementsUnlocked[3] == 0 && this.pendingCards >= 8 && (45 <= value && 48 >= value || 49 <= value && 52 >= value)) {
            this.achievements[3] = true;
            this.game.achievementsUnlocked[3] = 1;
            this.game.achievementsUnlocked[2] = 1;
         } else if(pile == 0 && this.game.achievementsUnlocked[2] == 0 && this.pendingCards >= 4 && (45 <= value && 48 >= value || 49 <= value && 52 >= value)) {
            this.achievements[2] = true;
            this.game.achievementsUnlocked[2] = 1;
         }

         // Counts the player's plays by card range in scoreStats 7 to 11 and 13.
         if(pile == 0 && 49 <= value && 52 >= value) {
            ++this.game.scoreStats[7];
         }

         if(pile == 0 && 45 <= value && 48 >= value) {
            ++this.game.scoreStats[8];
         }

         if(pile == 0 && 1 <= value && 4 >= value) {
            ++this.game.scoreStats[9];
         }

         if(pile == 0 && value == 7) {
            ++this.game.scoreStats[10];
         }

         if(pile == 0 && value == 8) {
            ++this.game.scoreStats[11];
         }

         if(pile == 0 && 53 <= value && 56 >= value) {
            ++this.game.scoreStats[13];
         }
      }

      if(53 <= value && 56 >= value && pile == 0) {
         this.jokerSuitOpen = true;
         this.jokerSuit = 0;
      }

      // Suit demand: the player gets the picker, starting at suit 0. A computer names the suit of
      // its first remaining card, the lowest suit since hands are sorted, or the played card's
      // suit when its hand is empty or starts with a wild card.
      if(25 <= value && 28 >= value) {
         if(pile == 0) {
            if(this.variant == 0) {
               ++this.flips;
               if(this.flips == 4 && this.game.achievementsUnlocked[6] == 0) {
                  this.game.achievementsUnlocked[6] = 1;
                  this.achievements[6] = true;
               }
            }

            this.menuOpen = true;
            this.chosenSuit = 0;
         } else if(this.piles[pile][0] != 0 && this.piles[pile][0] < 53) {
            this.chosenSuit = this.piles[pile][0] & 3;
         } else {
            this.chosenSuit = value & 3;
         }
      }

      // A 1 to 4 card flips the turn direction (reversed). cursorPos is then set against the
      // triggers at 45, 90 and 135: 67 lies just before the 90 trigger, and 112 or 157 end the
      // cycle so pile 0 moves next.
      if(this.allowAces && 1 <= value && 4 >= value) {
         if(this.reversed) {
            if(this.pileCount == 4) {
               if(pile == 3) {
                  this.cursorPos = 157;
               }

               if(pile == 1) {
                  this.cursorPos = 67;
               }
            }

            if(this.pileCount == 3) {
               if(pile == 2) {
                  this.cursorPos = 112;
               }

               if(pile == 1) {
                  this.cursorPos = 67;
               }
            }

            this.reversed = false;
         } else {
            // Example, forward with 4 piles: pile 3 plays a 1 at trigger 135. cursorPos becomes
            // 67, the two steps after chooseMove make it 69, and the reversed timeline next fires
            // at 90 for pile 2.
            if(this.pileCount == 4) {
               if(pile == 1) {
                  this.cursorPos = 157;
               }

               if(pile == 3) {
                  this.cursorPos = 67;
               }
            }

            if(this.pileCount == 3) {
               if(pile == 1) {
                  this.cursorPos = 112;
               }

               if(pile == 2) {
                  this.cursorPos = 67;
               }
            }

            this.reversed = true;
         }
      }

      // Each 9 to 12 adds one turn to sit out for the first hand that cannot answer with another 9
      // to 12.
      if(this.allowQueens && 9 <= value && 12 >= value) {
         this.penaltyActive = true;
         ++this.queenCount;
         System.out.println("Polozenie damy z dzilaniem ");
         if(this.variant == 0 && pile == 0 && this.queenCount == 4 && this.game.achievementsUnlocked[8] == 0) {
            this.game.achievementsUnlocked[8] = 1;
            this.achievements[8] = true;
         }
      }

      // Example: two stacked 49 to 52 cards give pendingCards 4, which sets longRun.
      if(49 <= value && 52 >= value) {
         this.penaltyActive = true;
         this.pendingCards += 2;
         if(this.pendingCards > 3) {
            this.longRun = true;
         } else {
            this.longRun = false;
         }
      }

      // For 25 to 28 currentSuit follows chosenSuit, and a computer's choice is announced with
      // message type 3. For the player chosenSuit is 0 here until the picker confirms and sets
      // currentSuit again.
      this.currentSuit = this.openCards[0] - 1 & 3;
      if(25 <= value && 28 >= value) {
         if(pile > 0) {
            this.waitTicks = 0;
            this.messageMode = 3;
            if(pile >= 1 && pile < 4) {
               this.currentName = this.playerNames[pile - 1];
            }
         }

         this.currentSuit = this.chosenSuit - 1;
         if(this.currentSuit < 0) {
            this.currentSuit = 3;
         }
      }

      // openCards[0] is the played card here, so the two cards below it are openCards[1] and
      // openCards[2].
      if(this.variant == 25 && pile == 0 && (this.openCards[0] == 7 || this.openCards[0] == 8) && (this.openCards[1] == 7 || this.openCards[1] == 8 || this.openCards[2] == 7 || this.openCards[2] == 8)) {
         ++this.kingCount;
         if(this.kingCount == 2) {
            this.setScreen(111);
         }
      }

      // scoreStats[3] keeps the largest draw penalty ever pending.
      if(this.variant == 0 && this.pendingCards > this.game.scoreStats[3]) {
         this.game.scoreStats[3] = this.pendingCards;
      }
   }

   /**
    * Rules for putting value on openCards[0], tried in this order. The suit is value & 3 and the
    * group is (value - 1) / 4, so 13 and 16 share group 3 and 13 and 17 share suit 1. Values 53 to
    * 56 always fit. After a 25 to 28 card, only the chosen suit (chosenSuit) or another 25 to 28
    * card fits.
    */
   private boolean canStack(int value) {
      int top = this.openCards[0];
      if(53 <= value && 56 >= value) {
         return true;
      } else if(25 <= top && 28 >= top) {
         if(this.chosenSuit == (value & 3)) {
            return true;
         } else {
            return 25 <= value && 28 >= value;
         }
      } else if(this.allowFree && !this.penaltyActive && 25 <= value && 28 >= value) {
         return true;
      } else if(13 <= top && 48 >= top || 5 <= top && 8 >= top) {
         if((top & 3) == (value & 3)) {
            return true;
         } else {
            return (top - 1) / 4 == (value - 1) / 4;
         }
      } else if(this.penaltyActive) {
         if(9 <= top && 12 >= top) {
            System.out.println("sprawdzenie dla 4");
            return (top - 1) / 4 == (value - 1) / 4;
         } else if(49 <= top && 52 >= top) {
            return this.allowTwos && (top - 1) / 4 == (value - 1) / 4;
         } else if(5 <= top && 8 >= top) {
            if(top != 6 && top != 5) {
               if(top == 7 && (value == 8 || value == 7)) {
                  return true;
               } else if(top == 8 && (value == 8 || value == 7)) {
                  return true;
               } else if(top == 8 && value == 11 && this.allowQueens) {
                  return true;
               } else {
                  return top == 7 && value == 11 && this.allowQueens;
               }
            } else if((top & 3) == (value & 3)) {
               return true;
            } else {
               return (top - 1) / 4 == (value - 1) / 4;
            }
         } else if((top & 3) == (value & 3)) {
            return true;
         } else {
            return (top - 1) / 4 == (value - 1) / 4;
         }
      } else if((top & 3) == (value & 3)) {
         return true;
      } else {
         return (top - 1) / 4 == (value - 1) / 4;
      }
   }

   /**
    * Ends the round as soon as a hand's first slot is 0. Normal games close the pickers and go to
    * 110, and challenges (variant 20 or more) go to 111. The loop keeps running, so with several
    * empty piles the last one checked sets selectedPile.
    */
   private void checkEmptyPiles() {
      for(int pile = 0; pile < this.pileCount; ++pile) {
         if(this.piles[pile][0] == 0) {
            if(this.variant < 20) {
               this.menuOpen = false;
               this.endRound = false;
               this.jokerSuitOpen = false;
               this.selectedPile = pile;
               this.setScreen(110);
            } else {
               this.selectedPile = pile;
               this.setScreen(111);
            }
         }
      }
   }

   /**
    * Loads the shared images, falling back to "B1" and "C1" when the theme or card back image is
    * missing. It also resets selectedIndex to the first card.
    */
   private void loadImages() {
      this.game.loadImage("SH");
      this.game.loadImage("TH");
      this.game.loadImage("GH");
      this.markerImage = this.game.loadImage("PPH");
      this.frameImage = this.game.loadImage("FR");
      this.frame1Image = this.game.loadImage("FR1");
      this.game.loadImage("MB");
      this.selectedIndex = 0;
      this.game.loadImage("L" + Integer.toString(this.game.themeIndex));
      this.backgroundImage = this.game.loadImage("B" + Integer.toString(this.game.themeIndex));
      if(this.backgroundImage == null) {
         this.backgroundImage = this.game.loadImage("B1");
      }

      this.cardBackImage = this.game.loadImage("C" + Integer.toString(this.game.cardBack));
      if(this.cardBackImage == null) {
         this.cardBackImage = this.game.loadImage("C1");
      }
   }

   /**
    * Drops every image reference held here. update calls it before handing over to GameScreen
    * screen 8, and setScreen(104) and loadImages load the images again.
    */
   public final void releaseImages() {
      this.cardBackImage = null;
      this.cardImage = null;
      this.backgroundImage = null;
      this.frameImage = null;
      this.markerImage = null;
      this.frame1Image = null;
      this.rankImage = null;
      this.jokerImage = null;
      this.suitImage = null;
      this.shadowImage = null;
      this.highlightImage = null;
   }

   /**
    * The new state is stored only after the switch, so a nested setScreen call inside a case is
    * overwritten unless that case returns first. frameImage and markerImage are dropped here on
    * every call and come back only through loadImages.
    */
   private void setScreen(int screen) {
      this.frameImage = null;
      this.markerImage = null;
      switch(screen) {
      // Per-game reset before play. The stock and discard positions come from the card images, so
      // cardImage must already be loaded (setScreen(104) does this) and cardBackImage comes from
      // loadImages here.
      case 11:
         for(int i = 0; i < this.showArrows.length; ++i) {
            this.showArrows[i] = false;
         }

         this.reversed = false;
         this.dirty = false;
         this.kingCount = 0;
         this.scrollOffset = 0;
         this.game.setMenuLabels(-1, 5, -1, false);
         this.loadImages();
         this.game.playMusic(3);
         this.shadowImage = this.game.loadImage("PH");
         this.highlightImage = this.game.loadImage("PHT");
         // Example: on a 176x208 screen with a back 24 wide and a face 30 high, stockX = 88 - 12 =
         // 76, stockY = 104 - 45 = 59 and discardY = 104 - 10 = 94.
         this.stockX = (this.width >> 1) - (this.cardBackImage.getWidth() >> 1);
         this.stockY = (this.height >> 1) - 3 * (this.cardImage.getHeight() >> 1);
         this.discardX = (this.width >> 1) - (this.cardImage.getWidth() >> 1);
         this.discardY = (this.height >> 1) - this.cardImage.getHeight() / 3;
         // Screens under 170 high move the stock 8 pixels down.
         if(this.height < 170) {
            this.stockY += 8;
         }

         this.playerTurn = true;
         this.selectedPile = -1;
         this.pendingCards = 0;
         this.penaltyActive = false;
         this.pendingFlip = false;
         this.menuOpen = false;
         this.chosenSuit = -1;
         this.endRound = false;
         this.busy = false;
         this.delayTicks = 0;
         this.lastDrop = -1;
         this.jokerSuitOpen = false;
         this.jokerSuit = -1;
         this.menuMode = false;
         this.menuRow = -1;
         this.chosenIndex = -1;
         this.turnPrepared = false;
         this.wasDealt = false;

         for(int i = 0; i < 4; ++i) {
            this.waitCounts[i] = 0;
         }

         this.queenCount = 0;
         this.flips = 0;
         this.moveTotal = 0;
         this.messageMode = 0;
         this.turnCount = 0;
         this.penaltyPlays = 0;
         // A fresh array for every game: these flags only drive the banners, while the persistent
         // copies live in the game's achievementsUnlocked.
         this.achievements = new boolean[10];

         for(int i = 0; i < this.achievements.length; ++i) {
            this.achievements[i] = false;
         }

         this.game.setMenuLabels(-1, 19, -1, false);
         break;
      // New deal: the arrays are created and zeroed again, and the deck holds each value from 1 to
      // 52 + extraCards once before shuffling.
      case 104: {
         this.game.playMusic(3);
         this.piles = new int[this.pileCount][52 + this.extraCards];
         this.pileSizes = new int[this.pileCount];
         this.stock = new int[52 + this.extraCards];
         this.openCards = new int[10];

         for(int pile = 0; pile < this.pileCount; ++pile) {
            for(int i = 0; i < 52 + this.extraCards; ++i) {
               this.piles[pile][i] = 0;
            }
         }

         for(int i = 0; i < 52 + this.extraCards; ++i) {
            this.stock[i] = 0;
         }

         for(int i = 0; i < this.openCards.length; ++i) {
            this.openCards[i] = 0;
         }

         this.deck = new int[52 + this.extraCards];

         for(int i = 0; i < 52 + this.extraCards; ++i) {
            this.deck[i] = i + 1;
         }

         int[] cards = this.deck;

         // shuffle by random swaps
         for(int i = 0; i < 52 + this.extraCards << 2; ++i) {
            int first = this.game.nextRandom(1000);
            int second = this.game.nextRandom(2000);
            int swap = cards[first % (52 + this.extraCards)];
            cards[first % (52 + this.extraCards)] = cards[second % (52 + this.extraCards)];
            cards[second % (52 + this.extraCards)] = swap;
         }

         for(int pile = 0; pile < this.pileCount; ++pile) {
            this.pileSizes[pile] = 0;
         }

         this.pileCoords = new int[this.pileCount][2];
         this.cardBackImage = this.game.loadImage("C1");
         this.cardImage = this.game.loadImage("CW");
         this.rankImage = this.game.loadImage("NR");
         this.jokerImage = this.game.loadImage("PC");
         this.suitImage = this.game.loadImage("FGS");
         // String 216 wrapped at width 200 gives one name per line, and three consecutive lines
         // name the computer piles.
         String[] names = this.game.wrapText(this.game.getString(216), 200, 0);
         // A saveData[18] of -1 means no stored name choice. Otherwise the stored index is
         // reused, so the stored match keeps the same three names.
         if(this.game.saveData[18] == -1) {
            // Example: 10 lines give a nameIndex from 0 to 6, so three lines are always available
            // from it.
            this.nameIndex = this.game.nextRandom(937) % (names.length - 3);

            for(int i = 0; i < 3; ++i) {
               this.playerNames[i] = names[this.nameIndex + i];
            }
         } else {
            this.nameIndex = this.game.saveData[18];

            for(int i = 0; i < 3; ++i) {
               this.playerNames[i] = names[this.nameIndex + i];
            }
         }

         this.game.frameCounter = 0;
         break;
      }
      // Match won by the player. Achievement 1 is unlocked the first time.
      case 105:
         this.messageMode = 0;
         this.loadImages();
         if(this.game.achievementsUnlocked[1] == 0) {
            this.game.achievementsUnlocked[1] = 1;
            this.achievements[1] = true;
         }
         break;
      // Match lost: the round scores are cleared.
      case 106:
         this.messageMode = 0;

         for(int i = 0; i < 4; ++i) {
            this.pileScores[i] = 0;
         }

         this.loadImages();
         break;
      case 107:
         this.selectedIndex = 0;
         this.game.loadImage("PPH");
         break;
      // Lays out the computer piles, deals the hands and the open card, fills the stock and
      // applies each challenge's setup.
      case 109: {
         this.loadImages();
         if(this.pileCount == 4) {
            this.pileCoords[0][0] = 10;
            // Computer piles use pileCoords at their pile number minus one. cardBackImage >> 2 is
            // one row of its four-row strip, so the >> 1 centres one card vertically.
            this.pileCoords[0][1] = (this.height >> 1) - (this.cardBackImage.getHeight() >> 2 >> 1);
            this.pileCoords[1][0] = (this.width >> 1) - (this.cardBackImage.getWidth() >> 1);
            this.pileCoords[1][1] = 10;
            this.pileCoords[2][0] = this.width - this.cardBackImage.getWidth() - 10;
            this.pileCoords[2][1] = (this.height >> 1) - (this.cardBackImage.getHeight() >> 2 >> 1);
            this.pileCoords[3][0] = (this.width >> 1) - (this.cardBackImage.getWidth() >> 1);
            this.pileCoords[3][1] = this.height - 10 - this.cardBackImage.getHeight() / 4;
         } else if(this.pileCount == 3) {
            this.pileCoords[0][0] = 10;
            this.pileCoords[0][1] = (this.height >> 1) - (this.cardBackImage.getHeight() >> 2 >> 1);
            this.pileCoords[1][0] = this.width - this.cardBackImage.getWidth() - 10;
            this.pileCoords[1][1] = (this.height >> 1) - (this.cardBackImage.getHeight() >> 2 >> 1);
            this.pileCoords[2][0] = (this.width >> 1) - (this.cardBackImage.getWidth() >> 1);
            this.pileCoords[2][1] = this.height - 10 - this.cardBackImage.getHeight() / 4;
         } else if(this.pileCount == 2) {
            this.pileCoords[0][0] = (this.width >> 1) - (this.cardBackImage.getWidth() >> 1);
            this.pileCoords[0][1] = 10;
            this.pileCoords[1][0] = (this.width >> 1) - (this.cardBackImage.getWidth() >> 1);
            this.pileCoords[1][1] = this.height - 10 - this.cardBackImage.getHeight() / 4;
         }

         // Hands get 5 cards each, or 7 each with two hands, in deck order.
         int next = 0;

         for(int pile = 0; pile < this.pileCount; ++pile) {
            this.pileSizes[pile] = 5;
            if(this.pileCount == 2) {
               this.pileSizes[pile] = 7;
            }

            for(int i = 0; i < this.pileSizes[pile]; ++i) {
               this.piles[pile][i] = this.deck[next];
               ++next;
            }
         }

         this.openCards[0] = this.deck[next];
         ++next;

         // redraw until the first open card is in the allowed range
         while(this.openCards[0] >= 41 || this.openCards[0] > 24 && this.openCards[0] < 33 || this.openCards[0] <= 16) {
            // Rejected cards go down the discard pile, and collectDiscards returns them to the
            // stock later. Only 17 to 24 and 33 to 40 can open. Example: next cards 45, 12, 20
            // leave openCards starting 20, 12, 45.
            for(int i = this.openCards.length - 1; i > 0; --i) {
               this.openCards[i] = this.openCards[i - 1];
            }

            this.openCards[0] = this.deck[next];
            ++next;
         }

         // The rest of the deck becomes the stock from index 0, so the stock ends in zeros.
         for(int i = next; i < this.deck.length; ++i) {
            this.stock[i - next] = this.deck[i];
         }

         this.moveTotal = 0;
         // Variants 21 to 23 start the player with 4, 8 or 12 extra cards.
         if(this.variant == 21) {
            this.takeFromStock(0, 4);
         } else if(this.variant == 22) {
            this.takeFromStock(0, 8);
         } else if(this.variant == 23) {
            this.takeFromStock(0, 12);
         } else if(this.variant == 24) {
            // Variant 24: the player takes 5 extra cards, and each computer hand drops to 3 cards,
            // its cards 3 and 4 going to the end of the stock.
            this.takeFromStock(0, 5);

            for(int pile = 1; pile < this.pileCount; ++pile) {
               int end = 0;
               while(this.stock[end] != 0) {
                  ++end;
               }

               this.pileSizes[pile] = 3;
               this.stock[end] = this.piles[pile][3];
               this.stock[end + 1] = this.piles[pile][4];
               this.piles[pile][3] = 0;
               this.piles[pile][4] = 0;
            }
         } else if(this.variant == 25) {
            // Variant 25: a 7 or 8 among the first five cards of a hand is swapped with stock[10]
            // or stock[11]. Then the 8 is swapped into pile 0's first slot and the 7 into pile
            // 1's.
            for(int pile = 0; pile < this.pileCount; ++pile) {
               for(int i = 0; i < 5; ++i) {
                  if(this.piles[pile][i] == 7) {
                     this.piles[pile][i] = this.stock[10];
                     this.stock[10] = 7;
                  }

                  if(this.piles[pile][i] == 8) {
                     this.piles[pile][i] = this.stock[11];
                     this.stock[11] = 8;
                  }
               }
            }

            for(int i = 0; i < 52; ++i) {
               if(this.stock[i] == 8) {
                  this.stock[i] = this.piles[0][0];
                  this.piles[0][0] = 8;
               }
            }

            for(int i = 0; i < 52; ++i) {
               if(this.stock[i] == 7) {
                  this.stock[i] = this.piles[1][0];
                  this.piles[1][0] = 7;
               }
            }
         }

         if(this.variant == 26) {
            // give the player a hand of a single random suit
            int suit = this.piles[0][0] + this.game.nextRandom(997) & 3;

            // Each card of another suit or above 52 is swapped with the first stock card of the
            // chosen suit that is 52 or less.
            for(int i = 0; i < 5; ++i) {
               if(suit != (this.piles[0][i] & 3) || this.piles[0][i] > 52) {
                  int pos = 0;
                  while(this.stock[pos] != 0 && ((this.stock[pos] & 3) != suit || this.stock[pos] > 52)) {
                     ++pos;
                  }

                  int swap = this.stock[pos];
                  this.stock[pos] = this.piles[0][i];
                  this.piles[0][i] = swap;
               }
            }
         } else if(this.variant == 27) {
            // Variant 27: cards above 40 and the 7 and 8 in the player's hand are swapped for the
            // first stock card outside that set, and freeMove keeps later draws the same way.
            this.freeMove = true;

            for(int i = 0; i < 5; ++i) {
               if(this.piles[0][i] > 40 || this.piles[0][i] == 7 || this.piles[0][i] == 8) {
                  int pos = 0;
                  while(this.stock[pos] > 40 || this.stock[pos] == 7 || this.stock[pos] == 8 && this.stock[pos] != 0) {
                     ++pos;
                  }

                  int swap = this.stock[pos];
                  this.stock[pos] = this.piles[0][i];
                  this.piles[0][i] = swap;
               }
            }
         }

         // Sorting comes after the variant swaps so every hand starts in suit order.
         for(int pile = 0; pile < this.pileCount; ++pile) {
            this.sortPile(pile);
         }

         this.currentSuit = this.openCards[0] - 1 & 3;
         // The nested setScreen(11) resets the game. The state then stored is 109, and update
         // moves it to 11.
         this.setScreen(11);
         break;
      }
      // Round end: credits selectedPile, then in variant 0 updates stats and achievements and
      // saves the match so far.
      case 110:
         this.messageMode = 0;
         this.pileScores[this.selectedPile]++;
         this.loadImages();
         this.moved = true;
         if(this.variant == 0) {
            if(this.selectedPile == 0 && this.game.achievementsUnlocked[0] == 0) {
               this.game.achievementsUnlocked[0] = 1;
               this.achievements[0] = true;
            }

            if(this.selectedPile == 0 && this.game.achievementsUnlocked[5] == 0 && this.openCards[0] == 8) {
               this.game.achievementsUnlocked[5] = 1;
               this.achievements[5] = true;
            }

            // scoreStats[0] counts rounds. A player win adds to scoreStats[1], scoreStats[5] and
            // scoreStats[6].
            ++this.game.scoreStats[0];
            if(this.selectedPile == 0) {
               // scoreStats[4] keeps the fewest turns to a win, counted as turnCount + 1.
               this.game.scoreStats[5] += this.turnCount + 1;
               ++this.game.scoreStats[6];
               if(this.turnCount + 1 < this.game.scoreStats[4]) {
                  this.game.scoreStats[4] = this.turnCount + 1;
               }

               ++this.game.scoreStats[1];
            }
         }

         // Music 1 plays for a player win and music 2 for a loss.
         if(this.selectedPile == 0) {
            this.game.playMusic(1);
         } else {
            this.game.playMusic(2);
         }

         // Saves match progress: slot 5 marks a match in progress, 13 to 16 hold the scores, 17
         // the pile count and 18 the name index.
         if(this.variant == 0) {
            this.game.saveData[5] = 1;
            this.game.saveData[13] = this.pileScores[0];
            this.game.saveData[14] = this.pileScores[1];
            this.game.saveData[15] = this.pileScores[2];
            this.game.saveData[16] = this.pileScores[3];
            this.game.saveData[17] = this.pileCount;
            this.game.saveData[18] = this.nameIndex;
            this.game.saveRecords();
         }

         // Three wins end the match, and the player is checked first. Example: scores [2, 3, 0, 0]
         // pass i = 0 and reach 106 at i = 1. return keeps the nested state from being overwritten
         // with 110.
         for(int i = 0; i < 4; ++i) {
            if(this.pileScores[i] >= 3 && i == 0) {
               ++this.game.scoreStats[2];
               this.setScreen(105);
               return;
            }

            if(this.pileScores[i] >= 3) {
               this.setScreen(106);
               return;
            }
         }
         break;
      // Challenge end: variant 25 is won by kingCount 2, and variants 21 to 24, 26 and 27 by
      // emptying the player's hand.
      case 111:
         this.messageMode = 0;
         this.loadImages();
         this.wonRound = false;
         // Challenge results: challengesCompleted gets one flag per variant won and is copied to
         // saveData from 20 and committed at once.
         if(this.variant == 25 && this.kingCount == 2) {
            this.game.challengesCompleted[4] = 1;
            this.wonRound = true;
         }

         if(this.selectedPile == 0) {
            if(this.variant == 21) {
               this.game.challengesCompleted[0] = 1;
               this.wonRound = true;
            }

            if(this.variant == 22) {
               this.game.challengesCompleted[1] = 1;
               this.wonRound = true;
            }

            if(this.variant == 23) {
               this.game.challengesCompleted[2] = 1;
               this.wonRound = true;
            }

            if(this.variant == 24) {
               this.game.challengesCompleted[3] = 1;
               this.wonRound = true;
            }

            if(this.variant == 26) {
               this.game.challengesCompleted[5] = 1;
               this.wonRound = true;
            }

            if(this.variant == 27) {
               this.game.challengesCompleted[6] = 1;
               this.wonRound = true;
            }
         }

         // All challenge flags are copied to saveData from 20 and committed at once.
         for(int i = 0; i < this.game.challengesCompleted.length; ++i) {
            this.game.saveData[i + 20] = this.game.challengesCompleted[i];
         }

         this.game.saveRecords();
         break;
      default:
         break;
      }

      this.state = screen;
   }

   /**
    * One logic step, chosen by state. Animation states move cards and return to 11, end states
    * wait for confirm, and states 11 and 115 run pickers, the player's turn and the computer
    * timeline.
    */
   public final void update() {
      // The deal and layout run on the first update after setup, not in setup itself.
      if(this.state == 104) {
         this.setScreen(109);
      } else if(this.state == 109) {
         // A key only clears the input flags and labels. Play starts in state 11 on this same call
         // either way.
         if(this.game.actionPressed || this.game.selectPressed || this.game.fireRequested) {
            this.game.setMenuLabels(-1, -1, 8, false);
            this.game.frameCounter = 0;
            this.game.fireRequested = false;
            this.game.selectPressed = false;
            this.game.actionPressed = false;
            this.setScreen(11);
         }

         this.setScreen(11);
      } else if(this.state != 11 && this.state != 115) {
         if(this.state != 108) {
            // The card slides ten steps from the pile toward the centre. Example: width 240 gives
            // 8 pixels per step, 80 in all. Left piles move right, right piles left and the top
            // pile down.
            if(this.state == 124) {
               if(this.game.frameCounter < 10) {
                  int dx = 0;
                  int dy = 0;
                  if(this.animPile == 1 && (this.pileCount == 3 || this.pileCount == 4)) {
                     dx = this.width / 30;
                     dy = 0;
                  }

                  if(this.animPile == 1 && this.pileCount == 2) {
                     dx = 0;
                     dy = this.height / 25;
                  }

                  if(this.animPile == 2 && this.pileCount == 3) {
                     dx = -this.width / 30;
                     dy = 0;
                  }

                  if(this.animPile == 2 && this.pileCount == 4) {
                     dx = 0;
                     dy = this.height / 25;
                  }

                  if(this.animPile == 3 && this.pileCount == 4) {
                     dx = -this.width / 30;
                     dy = 0;
                  }

                  this.animX += dx;
                  this.animY += dy;
               } else {
                  this.game.frameCounter = 0;
                  this.state = 11;
               }
            } else if(this.state == 125) {
               // Each of pendingTotal card backs flies five steps from the stock toward the pile,
               // in the reverse of the play directions, and restarts at the stock for the next
               // card.
               if(this.animStep < this.pendingTotal) {
                  if(this.game.frameCounter < 5) {
                     int dx = 0;
                     int dy = 0;
                     if(this.animPile == 1 && (this.pileCount == 3 || this.pileCount == 4)) {
                        dx = -this.width / 15;
                        dy = 0;
                     }

                     if(this.animPile == 1 && this.pileCount == 2) {
                        dx = 0;
                        dy = -this.height / 10;
                     }

                     if(this.animPile == 2 && this.pileCount == 3) {
                        dx = this.width / 15;
                        dy = 0;
                     }

                     if(this.animPile == 2 && this.pileCount == 4) {
                        dx = 0;
                        dy = -this.height / 10;
                     }

                     if(this.animPile == 3 && this.pileCount == 4) {
                        dx = this.width / 15;
                        dy = 0;
                     }

                     this.animX += dx;
                     this.animY += dy;
                  } else {
                     this.animX = this.stockX;
                     this.animY = this.stockY;
                     ++this.animStep;
                     this.game.frameCounter = 0;
                  }
               } else {
                  this.game.frameCounter = 0;
                  this.animStep = 0;
                  this.state = 11;
               }
            } else if(this.state == 116) {
               // A counter below 10 is pushed to 11, so paint starts partway into its timeline.
               // The hand is sorted once paint reports the end, because takeFromStock skipped
               // sorting in this state.
               if(this.game.frameCounter < 10) {
                  this.animDone = false;
                  this.game.frameCounter = 11;
               }

               if(this.animDone) {
                  this.game.frameCounter = 0;
                  this.state = 11;
                  this.sortPile(0);
               }
            } else if(this.state == 110) {
               // Confirm steps through the round-end boxes: first the winner, then earned round
               // achievements, then the score table, after which a new deal starts. Variant 11
               // leaves for screen 8 after the winner box.
               if(!this.moved) {
                  if(!this.achievements[5] && !this.achievements[0]) {
                     if(this.game.selectPressed || this.game.fireRequested) {
                        this.game.fireRequested = false;
                        this.game.selectPressed = false;
                        this.setScreen(104);
                     }
                  } else if(this.game.selectPressed || this.game.fireRequested) {
                     this.game.fireRequested = false;
                     this.game.selectPressed = false;
                     this.achievements[0] = false;
                     this.achievements[5] = false;
                  }
               } else if(this.game.selectPressed || this.game.fireRequested) {
                  this.game.fireRequested = false;
                  this.game.selectPressed = false;
                  this.moved = false;
                  if(this.variant == 11) {
                     this.releaseImages();
                     this.game.setScreen(8);
                  }
               }
            } else if(this.state == 111) {
               // Confirm after a challenge result leaves for screen 8.
               if(this.game.selectPressed || this.game.fireRequested) {
                  this.game.fireRequested = false;
                  this.game.selectPressed = false;
                  this.releaseImages();
                  this.game.setScreen(8);
               }
            } else if(this.state == 106 && (this.game.selectPressed || this.game.fireRequested)) {
               // Confirm after a lost match clears the stored match in variant 0 and leaves for
               // screen 8.
               this.game.fireRequested = false;
               this.game.selectPressed = false;
               if(this.variant == 0) {
                  this.saveState();
               }

               this.releaseImages();
               this.game.setScreen(8);
            }
         }
      } else {
         // After the play animation ends, control passes to the computer timeline from cursorPos
         // 0, and nothing else runs this call.
         if(this.state == 115) {
            if(this.game.frameCounter < 10) {
               this.animDone = false;
               this.game.frameCounter = 11;
            }

            if(this.animDone && this.game.frameCounter > 10) {
               this.game.frameCounter = 0;
               this.playerTurn = false;
               this.cursorPos = 0;
               this.state = 11;
               return;
            }
         }

         // While a play-time banner is up, only confirm is read and it clears all flags. The
         // pickers come before the turn branches, so the timeline holds while any picker is open.
         if(!this.achievements[2] && !this.achievements[3] && !this.achievements[4] && !this.achievements[6] && !this.achievements[7] && !this.achievements[8] && !this.achievements[9]) {
            if(this.menuOpen) {
               if(this.game.prevPressed || this.game.prevHeld) {
                  this.game.prevHeld = false;
                  this.game.prevPressed = false;
                  if(this.chosenSuit > 0) {
                     --this.chosenSuit;
                  }
               }

               if(this.game.nextPressed || this.game.nextHeld) {
                  this.game.nextHeld = false;
                  this.game.nextPressed = false;
                  if(this.chosenSuit < 3) {
                     ++this.chosenSuit;
                  }
               }

               if(this.game.selectPressed || this.game.fireRequested) {
                  this.game.fireRequested = false;
                  this.game.selectPressed = false;
                  this.menuOpen = false;
                  // Suit c maps to currentSuit c - 1, with 0 wrapping to 3. This equals the suit
                  // row of the card drawn for that suit, which is 60 for suit 0 and 56 + c
                  // otherwise.
                  this.currentSuit = this.chosenSuit - 1;
                  if(this.currentSuit < 0) {
                     this.currentSuit = 3;
                  }
               }
            } else if(this.jokerSuitOpen) {
               if(this.game.prevPressed || this.game.prevHeld) {
                  this.game.prevHeld = false;
                  this.game.prevPressed = false;
                  if(this.jokerSuit > 0) {
                     --this.jokerSuit;
                  }
               }

               if(this.game.nextPressed || this.game.nextHeld) {
                  this.game.nextHeld = false;
                  this.game.nextPressed = false;
                  if(this.jokerSuit < 3) {
                     ++this.jokerSuit;
                  }
               }

               // The suit chosen for a 53 to 56 card stays in jokerSuit, and the rank follows in
               // menuMode.
               if(this.game.selectPressed || this.game.fireRequested) {
                  this.game.fireRequested = false;
                  this.game.selectPressed = false;
                  this.jokerSuitOpen = false;
                  this.menuMode = true;
                  this.menuRow = 2;
                  this.game.setMenuLabels(-1, 5, -1, false);
               }
            } else if(this.menuMode) {
               if(this.game.prevPressed || this.game.prevHeld) {
                  this.game.prevHeld = false;
                  this.game.prevPressed = false;
                  if(this.menuRow > 2) {
                     --this.menuRow;
                  }
               }

               if(this.game.nextPressed || this.game.nextHeld) {
                  this.game.nextHeld = false;
                  this.game.nextPressed = false;
                  if(this.menuRow < 14) {
                     ++this.menuRow;
                  }
               }

               if(this.game.selectPressed || this.game.fireRequested) {
                  this.game.fireRequested = false;
                  this.game.selectPressed = false;
                  // card value picked for the joker
                  int value = 30;
                  // value & 3 always equals jokerSuit, and the group (value - 1) / 4 is 14 -
                  // menuRow. Example: menuRow 2 with jokerSuit 0 gives 52, and menuRow 14 with
                  // jokerSuit 3 gives 3. paint uses the same formula to show the choice.
                  if(this.menuRow == 2) {
                     value = this.jokerSuit == 0?52:48 + this.jokerSuit;
                  }

                  if(this.menuRow == 3) {
                     value = this.jokerSuit == 0?48:44 + this.jokerSuit;
                  }

                  if(this.menuRow == 4) {
                     value = this.jokerSuit == 0?44:40 + this.jokerSuit;
                  }

                  if(this.menuRow == 5) {
                     value = this.jokerSuit == 0?40:36 + this.jokerSuit;
                  }

                  if(this.menuRow == 6) {
                     value = this.jokerSuit == 0?36:32 + this.jokerSuit;
                  }

                  if(this.menuRow == 7) {
                     value = this.jokerSuit == 0?32:28 + this.jokerSuit;
                  }

                  if(this.menuRow == 8) {
                     value = this.jokerSuit == 0?28:24 + this.jokerSuit;
                  }

                  if(this.menuRow == 9) {
                     value = this.jokerSuit == 0?24:20 + this.jokerSuit;
                  }

                  if(this.menuRow == 10) {
                     value = this.jokerSuit == 0?20:16 + this.jokerSuit;
                  }

                  if(this.menuRow == 11) {
                     value = this.jokerSuit == 0?16:12 + this.jokerSuit;
                  }

                  if(this.menuRow == 12) {
                     value = this.jokerSuit == 0?12:8 + this.jokerSuit;
                  }

                  if(this.menuRow == 13) {
                     value = this.jokerSuit == 0?8:4 + this.jokerSuit;
                  }

                  if(this.menuRow == 14) {
                     value = this.jokerSuit == 0?4:0 + this.jokerSuit;
                  }

                  // A value canStack rejects keeps the rank picker open, and back returns to the
                  // suit picker.
                  if(this.canStack(value)) {
                     this.playCard(0, value);
                     if(value == 8 && this.pileSizes[0] == 0 && this.game.achievementsUnlocked[5] == 0) {
                        this.game.achievementsUnlocked[5] = 1;
                        this.achievements[5] = true;
                     }

                     this.menuMode = false;
                     this.playerTurn = false;
                     this.game.setMenuLabels(-1, 19, -1, false);
                     this.checkEmptyPiles();
                  }
               }

               if(this.game.backPressed) {
                  this.game.backPressed = false;
                  this.game.setMenuLabels(-1, 19, -1, false);
                  this.menuMode = false;
                  this.jokerSuitOpen = true;
               }
            } else if(this.playerTurn) {
               for(int i = 0; i < this.showArrows.length; ++i) {
                  this.showArrows[i] = false;
               }

               this.showArrows[0] = true;
               this.cursorPos = 0;
               if(this.variant == 11) {
                  this.lastAction = 0;
               }

               // turnPrepared makes this setup run once per turn of pile 0. The timeline clears it
               // again when the turn comes back.
               if(!this.turnPrepared) {
                  // prepare the player's turn once
                  if(!this.penaltyActive) {
                     this.longRun = false;
                  }

                  // A waiting player only uses up one skipped turn. Otherwise the hand is scanned
                  // for a card that fits.
                  if(this.waitCounts[0] <= 0) {
                     int index = 0;

                     while(true) {
                        // The closing 0 was reached without a fit, so the turn ends in a wait for
                        // queen penalties or a draw.
                        if(this.piles[0][index] == 0) {
                           if(this.queenCount > 0) {
                              this.messageMode = 4;
                              this.pendingTotal = this.queenCount;
                              this.waitTicks = 0;
                              this.waitCounts[0] = this.queenCount;
                              this.queenCount = 0;
                              this.penaltyActive = false;
                              if(this.variant == 0 && this.waitCounts[0] > this.game.scoreStats[14]) {
                                 this.game.scoreStats[14] = this.waitCounts[0];
                              }

                              --this.waitCounts[0];
                              break;
                           }

                           this.messageMode = 1;
                           this.waitTicks = 0;
                           if(this.pendingCards == 0) {
                              this.pendingTotal = 1;
                           } else {
                              this.pendingTotal = this.pendingCards;
                           }

                           this.pendingRuns = 1;
                           // If the stock's top card can be played, only that card is taken into
                           // the hand and pile 0 keeps the turn. wasDealt keeps playerTurn on when
                           // a message is dismissed.
                           if(this.allowStock && this.stock[0] != 0 && this.canStack(this.stock[0]) && !this.freeMove) {
                              this.messageMode = 0;
                              if(this.pileSizes[0] > 0) {
                                 ++this.pileSizes[0];
                                 this.piles[0][this.pileSizes[0] - 1] = this.stock[0];
                              }

                              for(int i = 0; this.stock[i] != 0; ++i) {
                                 this.stock[i] = this.stock[i + 1];
                              }

                              this.pendingRuns = this.pendingCards - 1;
                              this.sortPile(0);
                              this.wasDealt = true;
                              break;
                           }

                           // Without a playable stock card, the penalty or one card is drawn at
                           // once and the message announces it.
                           if(this.pendingCards > 0) {
                              for(int i = 0; i < this.pendingCards; ++i) {
                                 this.takeFromStock(0, 1);
                              }

                              this.pendingCards = 0;
                              this.penaltyActive = false;
                              break;
                           }

                           this.takeFromStock(0, 1);
                           this.pendingCards = 0;
                           this.penaltyActive = false;
                           break;
                        }

                        // A card fits, so no draw is forced. pendingRuns and pendingTotal set up
                        // an optional draw with the down key.
                        if(this.canStack(this.piles[0][index])) {
                           this.pendingRuns = 1;
                           this.pendingTotal = 1;
                           if(this.pendingCards > 1) {
                              this.pendingTotal = this.pendingCards;
                           }
                           break;
                        }

                        ++index;
                     }
                  } else {
                     // Sitting out: the turn passes straight to the computers.
                     --this.waitCounts[0];
                     this.playerTurn = false;
                     this.cursorPos = 0;
                  }

                  this.turnPrepared = true;
               }

               // The message closes on confirm or after 30 ticks, and the turn passes unless the
               // stock card was taken.
               if(this.messageMode > 0) {
                  ++this.waitTicks;
                  if(this.game.selectPressed || this.game.fireRequested || this.waitTicks >= 30) {
                     this.game.fireRequested = false;
                     this.game.selectPressed = false;
                     this.messageMode = 0;
                     this.waitTicks = 0;
                     this.playerTurn = false;
                     this.cursorPos = 0;
                     if(this.wasDealt) {
                        this.playerTurn = true;
                     }
                  }
               } else {
                  // Left and right move the selection, clamped to the hand.
                  if(this.game.prevPressed || this.game.prevHeld) {
                     this.game.prevHeld = false;
                     this.game.prevPressed = false;
                     --this.selectedIndex;
                     if(this.selectedIndex < 0) {
                        this.selectedIndex = 0;
                     }
                  }

                  if(this.game.nextPressed || this.game.nextHeld) {
                     this.game.nextHeld = false;
                     this.game.nextPressed = false;
                     ++this.selectedIndex;
                     if(this.selectedIndex > this.pileSizes[0] - 1) {
                        this.selectedIndex = this.pileSizes[0] - 1;
                     }
                  }

                  if(this.messageMode > 0 && (this.game.selectPressed || this.game.fireRequested)) {
                     this.game.fireRequested = false;
                     this.game.selectPressed = false;
                     this.messageMode = 0;
                     this.playerTurn = false;
                     this.cursorPos = 0;
                     if(this.wasDealt) {
                        this.playerTurn = true;
                     }
                  }

                  // Confirm is ignored once state 115 has begun, so a card cannot be played twice
                  // during its animation.
                  if((this.game.selectPressed || this.game.fireRequested) && this.state != 115) {
                     this.game.fireRequested = false;
                     this.game.selectPressed = false;
                     if(this.wasDealt) {
                        this.wasDealt = false;
                     }

                     // Wild cards start the animation with the joker picture and open the suit
                     // picker through selectCard.
                     if(this.piles[0][this.selectedIndex] >= 53 && this.piles[0][this.selectedIndex] <= 56) {
                        this.game.frameCounter = 0;
                        this.playedCard = 53;
                        if(this.variant == 0) {
                           ++this.game.scoreStats[13];
                        }

                        this.state = 115;
                        // In variant 0, a card played under a penalty onto a top above 41 counts
                        // in penaltyPlays and scoreStats[12].
                        if(this.openCards[0] > 41 && this.penaltyActive && this.variant == 0) {
                           ++this.penaltyPlays;
                           ++this.game.scoreStats[12];
                        }

                        this.selectCard(0, this.selectedIndex);
                        // The card is still in the hand here; the chooser checks for an emptied
                        // hand once it has played the card.
                        this.checkEmptyPiles();
                     } else if(this.canStack(this.piles[0][this.selectedIndex])) {
                        this.game.frameCounter = 0;
                        this.playedCard = this.piles[0][this.selectedIndex];
                        this.state = 115;
                        if(this.openCards[0] > 41 && this.penaltyActive && this.variant == 0) {
                           ++this.penaltyPlays;
                           ++this.game.scoreStats[12];
                        }

                        this.removeCard(0, this.selectedIndex);
                        this.checkEmptyPiles();
                     }
                  }

                  // Down ends the turn: queen penalties become waits, otherwise pendingTotal cards
                  // are drawn with the 116 animation if a draw is allowed and the stock has cards.
                  // The penalty then clears and the timeline starts.
                  if(this.game.downPressed || this.game.downHeld) {
                     this.game.downHeld = false;
                     this.game.downPressed = false;
                     this.savedSizes[0] = this.pileSizes[0];
                     if(this.wasDealt) {
                        this.wasDealt = false;
                     }

                     if(this.queenCount > 0) {
                        this.messageMode = 4;
                        this.pendingTotal = this.queenCount;
                        this.waitTicks = 0;
                        this.waitCounts[0] = this.queenCount;
                        this.queenCount = 0;
                        this.penaltyActive = false;
                        if(this.variant == 0 && this.waitCounts[0] > this.game.scoreStats[14]) {
                           this.game.scoreStats[14] = this.waitCounts[0];
                        }

                        --this.waitCounts[0];
                     } else if(this.pendingRuns > 0 && this.stock[0] != 0) {
                        this.game.frameCounter = 0;
                        this.animDone = false;
                        this.state = 116;
                        if(this.pendingTotal > 0) {
                           for(int i = 0; i < this.pendingTotal; ++i) {
                              this.takeFromStock(0, 1);
                           }
                        } else {
                           this.takeFromStock(0, 1);
                        }
                     }

                     this.pendingCards = 0;
                     this.penaltyActive = false;
                     this.playerTurn = false;
                     this.cursorPos = 0;
                  }

                  // Up is consumed without an action.
                  if(this.game.upPressed || this.game.upHeld) {
                     this.game.upHeld = false;
                     this.game.upPressed = false;
                  }
               }
            } else if(this.reversed) {
               for(int i = 0; i < this.showArrows.length; ++i) {
                  this.showArrows[i] = false;
               }

               // The timeline advances only while no message is open, and messages count their own
               // ticks instead.
               if(this.messageMode == 0) {
                  ++this.cursorPos;
               } else {
                  ++this.waitTicks;
               }

               if(this.waitTicks >= 30) {
                  this.messageMode = 0;
                  this.waitTicks = 0;
               }

               if((this.game.selectPressed || this.game.fireRequested) && this.messageMode > 0) {
                  this.game.fireRequested = false;
                  this.game.selectPressed = false;
                  this.messageMode = 0;
                  this.waitTicks = 0;
               }

               // Variant 11 cancels each step until the action key sets lastAction, and each
               // computer move resets it, so every move waits for a key.
               if(this.variant == 11 && this.messageMode == 0) {
                  if(this.lastAction != 1) {
                     --this.cursorPos;
                     this.game.setMenuLabels(217, 19, -1, false);
                  }

                  if(this.game.actionPressed) {
                     this.game.actionPressed = false;
                     this.lastAction = 1;
                     this.game.setMenuLabels(-1, 19, -1, false);
                  }
               }

               // With two hands both orders are the same: pile 1 at 45.
               if(this.pileCount == 2) {
                  if(this.pendingFlip && this.cursorPos < 45) {
                     this.pendingFlip = false;
                  }

                  if(this.cursorPos > 11 && this.cursorPos < 50) {
                     this.showArrows[1] = true;
                  }

                  if(this.cursorPos == 45) {
                     this.chooseMove(1);
                     this.checkEmptyPiles();
                     ++this.cursorPos;
                     this.lastAction = 0;
                     ++this.cursorPos;
                  }
               }

               if(this.pileCount == 3) {
                  // pendingFlip moves cursorPos to another hand's slot, or back to pile 0, and
                  // stays set while that hand still has turns to wait.
                  if(this.pendingFlip) {
                     if(this.cursorPos < 45) {
                        this.cursorPos = 67;
                        this.pendingFlip = false;
                        if(this.waitCounts[2] > 0) {
                           this.pendingFlip = true;
                        }
                     } else if(this.cursorPos > 45 && this.cursorPos < 90) {
                        this.pendingFlip = false;
                        this.playerTurn = true;
                        this.turnPrepared = false;
                        if(this.waitCounts[0] > 0) {
                           this.pendingFlip = true;
                           this.playerTurn = false;
                           this.turnPrepared = true;
                        }
                     } else if(this.cursorPos > 90 && this.cursorPos < 135) {
                        this.cursorPos = 22;
                        this.pendingFlip = false;
                        if(this.waitCounts[1] > 0) {
                           this.pendingFlip = true;
                        }
                     }
                  }

                  // Arrows show from a little before each trigger until a little after it.
                  if(this.cursorPos > 11 && this.cursorPos < 50) {
                     this.showArrows[2] = true;
                  }

                  // After a move, two steps carry cursorPos past the trigger so it fires once.
                  // checkEmptyPiles runs first so an emptied hand ends the round.
                  if(this.cursorPos == 45) {
                     this.chooseMove(2);
                     this.checkEmptyPiles();
                     ++this.cursorPos;
                     this.lastAction = 0;
                     ++this.cursorPos;
                  }

                  if(this.cursorPos > 56 && this.cursorPos < 95) {
                     this.showArrows[1] = true;
                  }

                  if(this.cursorPos == 90) {
                     this.chooseMove(1);
                     this.checkEmptyPiles();
                     ++this.cursorPos;
                     this.lastAction = 0;
                     ++this.cursorPos;
                  }
               }

               // Four hands reversed: pile 3 at 45, pile 2 at 90 and pile 1 at 135.
               if(this.pileCount == 4) {
                  if(this.pendingFlip) {
                     if(this.cursorPos < 45) {
                        this.cursorPos = 112;
                        this.pendingFlip = false;
                        if(this.waitCounts[3] > 0) {
                           this.pendingFlip = true;
                        }
                     } else if(this.cursorPos > 45 && this.cursorPos < 90) {
                        this.pendingFlip = false;
                        this.playerTurn = true;
                        this.turnPrepared = false;
                        if(this.waitCounts[0] > 0) {
                           this.pendingFlip = true;
                           this.playerTurn = false;
                           this.turnPrepared = true;
                        }
                     } else if(this.cursorPos > 90 && this.cursorPos < 135) {
                        this.cursorPos = 22;
                        this.pendingFlip = false;
                        if(this.waitCounts[1] > 0) {
                           this.pendingFlip = true;
                        }
                     } else if(this.cursorPos > 135 && this.cursorPos < 180) {
                        this.cursorPos = 67;
                        this.pendingFlip = false;
                        if(this.waitCounts[2] > 0) {
                           this.pendingFlip = true;
                        }
                     }
                  }

                  if(this.cursorPos > 11 && this.cursorPos < 50) {
                     this.showArrows[3] = true;
                  }

                  if(this.cursorPos == 45) {
                     this.chooseMove(3);
                     this.checkEmptyPiles();
                     ++this.cursorPos;
                     this.lastAction = 0;
                     ++this.cursorPos;
                  }

                  if(this.cursorPos > 56 && this.cursorPos < 95) {
                     this.showArrows[2] = true;
                  }

                  if(this.cursorPos == 90) {
                     this.chooseMove(2);
                     this.checkEmptyPiles();
                     ++this.cursorPos;
                     this.lastAction = 0;
                     ++this.cursorPos;
                  }

                  if(this.cursorPos > 101 && this.cursorPos < 140) {
                     this.showArrows[1] = true;
                  }

                  if(this.cursorPos == 135) {
                     this.chooseMove(1);
                     this.checkEmptyPiles();
                     ++this.cursorPos;
                     this.lastAction = 0;
                     ++this.cursorPos;
                  }
               }

               // 67, 112 and 157 are 22 plus 45 per computer pile. The cycle ends, pile 0 gets its
               // turn set up again, and turnCount counts full cycles.
               if(this.pileCount == 4 && this.cursorPos >= 157 || this.pileCount == 3 && this.cursorPos >= 112 || this.pileCount == 2 && this.cursorPos >= 67) {
                  this.playerTurn = true;
                  this.turnPrepared = false;
                  this.showArrows[0] = true;
                  this.showArrows[1] = false;
                  this.showArrows[2] = false;
                  this.showArrows[3] = false;
                  ++this.turnCount;
               }
            } else {
               for(int i = 0; i < this.showArrows.length; ++i) {
                  this.showArrows[i] = false;
               }

               if(this.messageMode == 0) {
                  ++this.cursorPos;
               } else {
                  ++this.waitTicks;
               }

               if(this.waitTicks >= 30) {
                  this.messageMode = 0;
                  this.waitTicks = 0;
               }

               if((this.game.selectPressed || this.game.fireRequested) && this.messageMode > 0) {
                  this.game.fireRequested = false;
                  this.game.selectPressed = false;
                  this.messageMode = 0;
                  this.waitTicks = 0;
               }

               if(this.variant == 11 && this.messageMode == 0) {
                  if(this.lastAction != 1) {
                     --this.cursorPos;
                     this.game.setMenuLabels(217, 19, -1, false);
                  }

                  if(this.game.actionPressed) {
                     this.game.actionPressed = false;
                     this.lastAction = 1;
                     this.game.setMenuLabels(-1, 19, -1, false);
                  }
               }

               if(this.pileCount == 2) {
                  if(this.pendingFlip && this.cursorPos < 45) {
                     this.pendingFlip = false;
                  }

                  if(this.cursorPos > 11 && this.cursorPos < 50) {
                     this.showArrows[1] = true;
                  }

                  if(this.cursorPos == 45) {
                     this.chooseMove(1);
                     this.checkEmptyPiles();
                     ++this.cursorPos;
                     this.lastAction = 0;
                     ++this.cursorPos;
                  }
               }

               if(this.pileCount == 3) {
                  if(this.pendingFlip) {
                     if(this.cursorPos < 45) {
                        this.cursorPos = 67;
                        this.pendingFlip = false;
                        if(this.waitCounts[2] > 0) {
                           this.pendingFlip = true;
                        }
                     } else if(this.cursorPos > 45 && this.cursorPos < 90) {
                        this.pendingFlip = false;
                        this.playerTurn = true;
                        this.turnPrepared = false;
                        if(this.waitCounts[0] > 0) {
                           this.pendingFlip = true;
                           this.playerTurn = false;
                           this.turnPrepared = true;
                        }
                     } else if(this.cursorPos > 90 && this.cursorPos < 135) {
                        this.cursorPos = 22;
                        this.pendingFlip = false;
                        if(this.waitCounts[1] > 0) {
                           this.pendingFlip = true;
                        }
                     }
                  }

                  if(this.cursorPos > 11 && this.cursorPos < 50) {
                     this.showArrows[1] = true;
                  }

                  if(this.cursorPos == 45) {
                     this.chooseMove(1);
                     this.checkEmptyPiles();
                     ++this.cursorPos;
                     this.lastAction = 0;
                     ++this.cursorPos;
                  }

                  if(this.cursorPos > 56 && this.cursorPos < 95) {
                     this.showArrows[2] = true;
                  }

                  if(this.cursorPos == 90) {
                     this.chooseMove(2);
                     this.checkEmptyPiles();
                     ++this.cursorPos;
                     this.lastAction = 0;
                     ++this.cursorPos;
                  }
               }

               if(this.pileCount == 4) {
                  if(this.pendingFlip) {
                     if(this.cursorPos < 45) {
                        this.cursorPos = 112;
                        this.pendingFlip = false;
                        if(this.waitCounts[3] > 0) {
                           this.pendingFlip = true;
                        }
                     } else if(this.cursorPos > 45 && this.cursorPos < 90) {
                        this.pendingFlip = false;
                        this.playerTurn = true;
                        this.turnPrepared = false;
                        if(this.waitCounts[0] > 0) {
                           this.pendingFlip = true;
                           this.playerTurn = false;
                           this.turnPrepared = true;
                        }
                     } else if(this.cursorPos > 90 && this.cursorPos < 135) {
                        this.cursorPos = 22;
                        this.pendingFlip = false;
                        if(this.waitCounts[1] > 0) {
                           this.pendingFlip = true;
                        }
                     } else if(this.cursorPos > 135 && this.cursorPos < 180) {
                        this.cursorPos = 67;
                        this.pendingFlip = false;
                        if(this.waitCounts[2] > 0) {
                           this.pendingFlip = true;
                        }
                     }
                  }

                  if(this.cursorPos > 11 && this.cursorPos < 50) {
                     this.showArrows[1] = true;
                  }

                  if(this.cursorPos == 45) {
                     this.chooseMove(1);
                     this.checkEmptyPiles();
                     ++this.cursorPos;
                     this.lastAction = 0;
                     ++this.cursorPos;
                  }

                  if(this.cursorPos > 56 && this.cursorPos < 95) {
                     this.showArrows[2] = true;
                  }

                  if(this.cursorPos == 90) {
                     this.chooseMove(2);
                     this.checkEmptyPiles();
                     ++this.cursorPos;
                     this.lastAction = 0;
                     ++this.cursorPos;
                  }

                  if(this.cursorPos > 101 && this.cursorPos < 140) {
                     this.showArrows[3] = true;
                  }

                  if(this.cursorPos == 135) {
                     this.chooseMove(3);
                     this.checkEmptyPiles();
                     ++this.cursorPos;
                     this.lastAction = 0;
                     ++this.cursorPos;
                  }
               }

               if(this.pileCount == 4 && this.cursorPos >= 157 || this.pileCount == 3 && this.cursorPos >= 112 || this.pileCount == 2 && this.cursorPos >= 67) {
                  this.playerTurn = true;
                  this.turnPrepared = false;
                  this.showArrows[0] = true;
                  this.showArrows[1] = false;
                  this.showArrows[2] = false;
                  this.showArrows[3] = false;
                  ++this.turnCount;
               }
            }
         } else if(this.game.selectPressed || this.game.fireRequested) {
            this.game.fireRequested = false;
            this.game.selectPressed = false;

            for(int i = 0; i < this.achievements.length; ++i) {
               this.achievements[i] = false;
            }
         }

         // Back only clears the soft-key labels here, and the flag itself stays set.
         if(this.game.backPressed) {
            this.game.setMenuLabels(-1, -1, -1, false);
         }
      }

      // Match won: confirm first closes achievement 1 if it is showing. The next confirm clears
      // the stored match in variant 0 and leaves for screen 8.
      if(this.state == 105) {
         if(this.achievements[1]) {
            if(this.game.selectPressed || this.game.fireRequested) {
               this.game.fireRequested = false;
               this.game.selectPressed = false;
               this.achievements[1] = false;
               return;
            }
         } else if(this.game.selectPressed || this.game.fireRequested) {
            this.game.fireRequested = false;
            this.game.selectPressed = false;
            if(this.variant == 0) {
               this.saveState();
            }

            this.releaseImages();
            this.game.setScreen(8);
         }
      }
   }

   /**
    * Ends the stored match. Scores and slots 5 and 12 to 18 are cleared, with 18 set to -1.
    * challengesCompleted, achievementsUnlocked and scoreStats are then copied to saveData from 20,
    * 40 and 60 and committed. The blocks start 20 apart, so challengesCompleted and
    * achievementsUnlocked must hold at most 20 entries each.
    */
   private void saveState() {
      for(int i = 0; i < 4; ++i) {
         this.pileScores[i] = 0;
      }

      this.game.saveData[5] = 0;
      this.game.saveData[12] = 0;
      this.game.saveData[13] = 0;
      this.game.saveData[14] = 0;
      this.game.saveData[15] = 0;
      this.game.saveData[16] = 0;
      this.game.saveData[17] = 0;
      this.game.saveData[18] = -1;

      for(int i = 0; i < this.game.challengesCompleted.length; ++i) {
         this.game.saveData[i + 20] = this.game.challengesCompleted[i];
      }

      for(int i = 0; i < this.game.achievementsUnlocked.length; ++i) {
         this.game.saveData[i + 40] = this.game.achievementsUnlocked[i];
      }

      for(int i = 0; i < this.game.scoreStats.length; ++i) {
         this.game.saveData[i + 60] = this.game.scoreStats[i];
      }

      this.game.saveRecords();
   }

   public final void paint(Graphics graphics) {
      // State 109 draws only the framed blank screen with label 172.
      if(this.state == 109) {
         graphics.setClip(0, 0, this.width, this.height);
         graphics.fillRect(0, 0, this.width, this.height);
         this.game.drawScreenFrame(graphics, "", true);
         GameScreen.drawTiledBorder(graphics, this.frame1Image, this.width, this.height);
         this.game.setMenuLabels(172, -1, -1, false);
      } else if(this.state != 11 && this.state != 115 && this.state != 116 && this.state != 110 && this.state != 105 && this.state != 106 && this.state != 124 && this.state != 125) {
         // Challenge result: string 170 or 171, the challenge name and string 197. The name is
         // string 58 + 2 * (variant - 21), so variant 23 shows string 62.
         if(this.state == 111) {
            graphics.setClip(0, 0, this.width, this.height);
            graphics.fillRect(0, 0, this.width, this.height);
            this.game.drawScreenFrame(graphics, "", true);
            GameScreen.drawTiledBorder(graphics, this.frame1Image, this.width, this.height);
            String text;
            if(this.wonRound) {
               text = "" + this.game.getString(170) + "\\N";
            } else {
               text = "" + this.game.getString(171) + "\\N";
            }

            text = text + this.game.getString(58 + 2 * (this.variant - 21)) + "\\N";
            text = text + " \\N " + this.game.getString(197) + "";
            this.game.drawMessageBox(graphics, this.frameImage, text, this.width - this.width / 10);
         }
      } else {
         // Table for play, animations and end boxes: computer fans, stock, discard, moving card,
         // player's hand, then messages and overlays on top.
         graphics.setClip(0, 0, this.width, this.height);
         graphics.fillRect(0, 0, this.width, this.height);
         this.game.drawScreenFrame(graphics, "", true);
         GameScreen.drawTiledBorder(graphics, this.frame1Image, this.width, this.height);
         // Computer hands are face up in variant 11 and backs otherwise. State 125 draws them at
         // the saved sizes.
         if(this.pileCount == 2) {
            if(this.variant == 11) {
               this.drawFan(graphics, this.cardBackImage, this.cardImage, this.suitImage, this.jokerImage, this.rankImage, this.width >> 1, 10, 0, this.width - this.width / 10, this.game.frameCounter, true, this.state == 125?this.savedSizes[1]:this.pileSizes[1], true, true, false, this.piles[1]);
            } else {
               this.drawFan(graphics, this.cardBackImage, this.cardImage, this.suitImage, this.jokerImage, this.rankImage, this.width >> 1, 5, 0, this.width - this.width / 10, this.game.frameCounter, true, this.state == 125?this.savedSizes[1]:this.pileSizes[1], false, true, false, this.piles[1]);
            }

            if(this.showArrows[1]) {
               this.game.drawText(graphics, "{", this.width - this.game.measureText("{", 1) >> 1, 10 + this.cardImage.getHeight(), 1, 20, 0, 0);
            }
         } else if(this.pileCount == 3) {
            if(this.variant == 11) {
               this.drawFan(graphics, this.cardBackImage, this.cardImage, this.suitImage, this.jokerImage, this.rankImage, 0, this.height >> 1, this.height >> 1, this.width >> 1, this.game.frameCounter, true, this.state == 125?this.savedSizes[1]:this.pileSizes[1], true, false, false, this.piles[1]);
               this.drawFan(graphics, this.cardBackImage, this.cardImage, this.suitImage, this.jokerImage, this.rankImage, this.width - this.cardBackImage.getWidth(), this.height >> 1, this.height >> 1, this.width >> 1, this.game.frameCounter, true, this.state == 125?this.savedSizes[2]:this.pileSizes[2], true, false, false, this.piles[2]);
            } else {
               this.drawFan(graphics, this.cardBackImage, this.cardImage, this.suitImage, this.jokerImage, this.rankImage, 0, this.height >> 1, this.height >> 1, 0, this.game.frameCounter, true, this.state == 125?this.savedSizes[1]:this.pileSizes[1], false, false, false, this.piles[1]);
               this.drawFan(graphics, this.cardBackImage, this.cardImage, this.suitImage, this.jokerImage, this.rankImage, this.width - this.cardBackImage.getWidth(), this.height >> 1, this.height >> 1, 0, this.game.frameCounter, true, this.state == 125?this.savedSizes[2]:this.pileSizes[2], false, false, false, this.piles[2]);
            }

            if(this.showArrows[1]) {
               this.game.drawText(graphics, "<", this.cardBackImage.getWidth() - (this.game.measureText("}", 0) >> 1), (this.height >> 1) - this.game.lineHeight - (this.game.lineHeight >> 2), 0, 20, 0, 0);
            }

            if(this.showArrows[2]) {
               this.game.drawText(graphics, ">", this.width - this.cardBackImage.getWidth(), (this.height >> 1) - this.game.lineHeight - (this.game.lineHeight >> 2), 0, 20, 0, 0);
            }
         } else if(this.pileCount == 4) {
            if(this.variant == 11) {
               this.drawFan(graphics, this.cardBackImage, this.cardImage, this.suitImage, this.jokerImage, this.rankImage, this.width >> 1, 10, 0, this.width - this.width / 10, this.game.frameCounter, true, this.state == 125?this.savedSizes[2]:this.pileSizes[2], true, true, false, this.piles[2]);
               this.drawFan(graphics, this.cardBackImage, this.cardImage, this.suitImage, this.jokerImage, this.rankImage, 0, this.height >> 1, this.height >> 1, this.width >> 1, this.game.frameCounter, true, this.state == 125?this.savedSizes[1]:this.pileSizes[1], true, false, false, this.piles[1]);
               this.drawFan(graphics, this.cardBackImage, this.cardImage, this.suitImage, this.jokerImage, this.rankImage, this.width - this.cardBackImage.getWidth(), this.height >> 1, this.height >> 1, this.width >> 1, this.game.frameCounter, true, this.state == 125?this.savedSizes[3]:this.pileSizes[3], true, false, false, this.piles[3]);
            } else {
               this.drawFan(graphics, this.cardBackImage, this.cardImage, this.suitImage, this.jokerImage, this.rankImage, this.width >> 1, 5, 0, this.width - this.width / 10, this.game.frameCounter, true, this.state == 125?this.savedSizes[2]:this.pileSizes[2], false, true, false, this.piles[2]);
               this.drawFan(graphics, this.cardBackImage, this.cardImage, this.suitImage, this.jokerImage, this.rankImage, 0, this.height >> 1, this.height >> 1, 0, this.game.frameCounter, true, this.state == 125?this.savedSizes[1]:this.pileSizes[1], false, false, false, this.piles[1]);
               this.drawFan(graphics, this.cardBackImage, this.cardImage, this.suitImage, this.jokerImage, this.rankImage, this.width - this.cardBackImage.getWidth(), this.height >> 1, this.height >> 1, 0, this.game.frameCounter, true, this.state == 125?this.savedSizes[3]:this.pileSizes[3], false, false, false, this.piles[3]);
            }

            if(this.showArrows[1]) {
               this.game.drawText(graphics, "<", this.cardBackImage.getWidth() - (this.game.measureText("}", 0) >> 1), (this.height >> 1) - this.game.lineHeight - (this.game.lineHeight >> 2), 1, 20, 0, 0);
            }

            if(this.showArrows[2]) {
               this.game.drawText(graphics, "{", this.width - this.game.measureText("{", 1) >> 1, 10 + this.cardImage.getHeight(), 1, 20, 0, 0);
            }

            if(this.showArrows[3]) {
               this.game.drawText(graphics, ">", this.width - this.cardBackImage.getWidth(), (this.height >> 1) - this.game.lineHeight - (this.game.lineHeight >> 2), 1, 20, 0, 0);
            }
         }

         // The stock shows one back, row 2, while it holds a card.
         if(this.stock[0] != 0) {
            this.drawCardBack(graphics, this.cardBackImage, this.cardImage, this.stockX, this.stockY, 2, 4, false);
         }

         // While a played card is still arriving, the card under it is shown. In state 115 the top
         // swaps in at tick 24, when 24 / 12 reaches 2.
         if(this.state == 115 && this.game.frameCounter / 12 < 2 || this.state == 124) {
            this.drawCardFace(graphics, this.cardImage, this.suitImage, this.jokerImage, this.rankImage, this.discardX, this.discardY, this.openCards[1]);
         } else {
            this.drawCardFace(graphics, this.cardImage, this.suitImage, this.jokerImage, this.rankImage, this.discardX, this.discardY, this.openCards[0]);
         }

         if(this.state == 124) {
            this.drawCardFace(graphics, this.cardImage, this.suitImage, this.jokerImage, this.rankImage, this.animX, this.animY, this.movingCard);
         }

         if(this.state == 125) {
            this.drawCardBack(graphics, this.cardBackImage, this.cardImage, this.animX, this.animY, 2, 4, false);
         }

         // Screens under 150 high use a smaller bottom margin for the hand.
         int bottomMargin = 13;
         if(this.height < 150) {
            bottomMargin = 8;
         }

         if(this.state == 115 && !this.animDone) {
            this.drawPileRow(graphics, this.cardImage, this.suitImage, this.jokerImage, this.rankImage, this.width >> 1, this.height - bottomMargin - (this.cardBackImage.getHeight() >> 2), this.pileSizes[0], this.selectedIndex, this.markerImage, false, this.piles[0], false);
            // played card flies from the hand to the discard pile
            int handX = this.width >> 1;
            int ticks = this.game.frameCounter;
            boolean finished;
            // Ticks 0 to 15 move the card from the bottom centre toward the discard pile, ending
            // half a card to its right. Ticks 16 to 23 use frame 1, and from 24 it sits on the
            // discard with frame 2. At 36, when 36 / 12 is 3, it is done.
            if(ticks > 15) {
               if(ticks / 12 > 2) {
                  finished = true;
               } else {
                  int frame = ticks / 12 % 3;
                  this.drawClippedImage(graphics, this.shadowImage, this.discardX + (this.cardImage.getWidth() >> 1), this.discardY + (this.cardImage.getHeight() >> 2), 0, 2, 2, frame > 0?frame - 1:frame, false, false);
                  this.drawCardFace(graphics, this.cardImage, this.suitImage, this.jokerImage, this.rankImage, frame > 1?this.discardX:this.discardX + (this.cardImage.getWidth() >> 1), this.discardY, this.playedCard);
                  this.drawClippedImage(graphics, this.highlightImage, this.discardX + (this.cardImage.getWidth() >> 1), this.discardY + (this.cardImage.getHeight() >> 2), 0, 3, 3, frame, false, false);
                  finished = false;
               }
            } else {
               // Each tick moves a fifteenth of the distance, rounded down per step.
               int offsetY = ticks * ((this.height - this.discardY) / 15);
               int offsetX = ticks * ((handX - this.discardX) / 15);
               this.drawClippedImage(graphics, this.shadowImage, handX + (this.cardImage.getWidth() >> 1) - offsetX, this.height + (this.cardImage.getHeight() >> 2) - offsetY, 0, 2, 2, 0, false, false);
               this.drawCardFace(graphics, this.cardImage, this.suitImage, this.jokerImage, this.rankImage, handX + (this.cardImage.getWidth() >> 1) - offsetX, this.height - offsetY, this.playedCard);
               this.drawClippedImage(graphics, this.highlightImage, handX + (this.cardImage.getWidth() >> 1) - offsetX, this.height + (this.cardImage.getHeight() >> 2) - offsetY, 0, 3, 3, 0, false, false);
               finished = false;
            }

            this.animDone = finished;
         } else if(this.state == 116 && !this.animDone) {
            this.drawPileRow(graphics, this.cardImage, this.suitImage, this.jokerImage, this.rankImage, this.width >> 1, this.height - bottomMargin - (this.cardBackImage.getHeight() >> 2), this.savedSizes[0], this.selectedIndex, this.markerImage, false, this.piles[0], false);
            // drawn card moves between the stock and the hand
            int handX = this.width >> 1;
            int ticks = this.game.frameCounter;
            boolean finished;
            // Ticks up to 15 move the shadow and highlight from the hand toward the stock. Ticks
            // 16 to 30 move a card back from the stock toward the hand, covering 15/31 of the way
            // by tick 30, and 31 ends it.
            if(ticks > 15) {
               if(ticks >= 31) {
                  finished = true;
               } else {
                  int offsetY = (ticks - 15) * ((this.height - this.stockY) / 31);
                  int offsetX = (ticks - 15) * ((handX - this.stockX) / 31);
                  this.drawClippedImage(graphics, this.shadowImage, this.stockX + (this.cardImage.getWidth() >> 1) + offsetX, this.stockY + (this.cardImage.getHeight() >> 2) + offsetY, 0, 2, 2, 0, false, false);
                  this.drawCardBack(graphics, this.cardBackImage, this.cardImage, this.stockX + offsetX + 5, this.stockY + offsetY, 0, 4, false);
                  this.drawClippedImage(graphics, this.highlightImage, this.stockX + (this.cardImage.getWidth() >> 1) + offsetX, this.stockY + (this.cardImage.getHeight() >> 2) + offsetY, 0, 3, 3, 0, false, false);
                  finished = false;
               }
            } else {
               int offsetY = ticks * ((this.height - this.stockY) / 15);
               int offsetX = ticks * ((handX - this.stockX) / 15);
               this.drawClippedImage(graphics, this.shadowImage, handX + (this.cardImage.getWidth() >> 1) - offsetX, this.height + (this.cardImage.getHeight() >> 2) - offsetY, 0, 2, 2, 0, false, false);
               this.drawClippedImage(graphics, this.highlightImage, handX + (this.cardImage.getWidth() >> 1) - offsetX, this.height + (this.cardImage.getHeight() >> 2) - offsetY, 0, 3, 3, 0, false, false);
               finished = false;
            }

            this.animDone = finished;
         } else {
            // Outside these animations the hand is raised and marked only on the player's turn.
            this.drawPileRow(graphics, this.cardImage, this.suitImage, this.jokerImage, this.rankImage, this.width >> 1, this.height - bottomMargin - (this.cardBackImage.getHeight() >> 2), this.pileSizes[0], this.selectedIndex, this.markerImage, this.playerTurn, this.piles[0], this.playerTurn);
         }

         // Computer messages (not the player's turn and cursorPos at 45 or more) start with the
         // hand's name and string 179 + messageMode. Player messages start with string 184 or 185.
         if(this.messageMode > 0) {
            String prefix = "";
            String message;
            if(!this.playerTurn && this.cursorPos >= 45) {
               message = "" + this.currentName + " " + this.game.getString(179 + this.messageMode) + " ";
               if(this.longRun) {
                  message = message + "" + this.game.getString(213);
               }

               if(this.messageMode == 1 || this.messageMode == 4) {
                  message = message + " " + Integer.toString(this.pendingTotal);
               }
            } else {
               if(this.messageMode == 1) {
                  prefix = prefix + this.game.getString(184) + " ";
               } else if(this.messageMode == 4) {
                  prefix = prefix + this.game.getString(185) + " ";
               }

               if(this.longRun) {
                  prefix = prefix + "" + this.game.getString(213);
               }

               message = prefix + " " + Integer.toString(this.pendingTotal);
            }

            // Draw and wait messages end in one of three word forms chosen by the count: 1, 2 to
            // 4, or 5 and more.
            if(this.messageMode == 1) {
               if(this.pendingTotal == 1) {
                  message = message + " " + this.game.getString(199);
               } else if(this.pendingTotal >= 2 && this.pendingTotal <= 4) {
                  message = message + " " + this.game.getString(205);
               } else if(this.pendingTotal >= 5) {
                  message = message + " " + this.game.getString(206);
               }
            }

            if(this.messageMode == 4) {
               if(this.pendingTotal == 1) {
                  message = message + " " + this.game.getString(207);
               } else if(this.pendingTotal >= 2 && this.pendingTotal <= 4) {
                  message = message + " " + this.game.getString(208);
               } else if(this.pendingTotal >= 5) {
                  message = message + " " + this.game.getString(209);
               }
            }

            // Type 2 appends 14 - currentSuit and type 3 appends string 186 + currentSuit.
            if(this.messageMode == 2) {
               message = message + Integer.toString(14 - this.currentSuit) + ".";
            }

            if(this.messageMode == 3) {
               message = message + this.game.getString(186 + this.currentSuit) + ".";
            }

            message = message + "";
            this.game.drawMessageBox(graphics, this.frameImage, message, this.width - this.width / 10);
         }

         // The banner lists each earned achievement as string 88 + 2 * i, plus 9 past 99. Example:
         // index 5 gives 98 and index 6 gives 100 + 9 = 109.
         if(!this.achievements[2] && !this.achievements[3] && !this.achievements[4] && !this.achievements[6] && !this.achievements[7] && !this.achievements[8] && !this.achievements[9]) {
            this.achieved = false;
         } else {
            this.achieved = true;
            String text = "" + "" + this.game.getString(173) + " ";

            for(int i = 0; i < this.achievements.length; ++i) {
               if(this.achievements[i]) {
                  int textId;
                  if((textId = 88 + i * 2) > 99) {
                     textId += 9;
                  }

                  text = text + this.game.getString(textId) + "";
               }
            }

            this.game.drawMessageBox(graphics, this.frameImage, text, this.width - this.width / 10);
         }

         // The suit pickers show 60 for suit 0 and 56 + suit otherwise, with arrows only where
         // another choice exists.
         if(this.menuOpen) {
            this.game.drawFrameBorder(graphics, this.frameImage, this.width - this.width / 10 + 4, this.cardImage.getWidth() * 3);
            this.drawCenteredText(graphics, this.game.getString(175), this.width - this.width / 9, (this.height - this.cardImage.getHeight() >> 1) - (this.cardImage.getHeight() >> 1));
            this.drawCardFace(graphics, this.cardImage, this.suitImage, this.jokerImage, this.rankImage, this.width - this.cardImage.getWidth() >> 1, this.height - this.cardImage.getHeight() >> 1, this.chosenSuit == 0?60:56 + this.chosenSuit);
            if(this.chosenSuit > 0) {
               this.game.drawText(graphics, "<", (this.width >> 1) - this.cardImage.getWidth() - this.game.measureText("<", 1), (this.height >> 1) - this.cardImage.getHeight() / 6, 1, 0, 0, 0);
            }

            if(this.chosenSuit < 3) {
               this.game.drawText(graphics, ">", (this.width >> 1) + this.cardImage.getWidth(), (this.height >> 1) - this.cardImage.getHeight() / 6, 1, 0, 0, 0);
            }
         }

         if(this.jokerSuitOpen) {
            this.game.drawFrameBorder(graphics, this.frameImage, this.width - this.width / 10, this.cardImage.getWidth() * 3);
            this.drawCenteredText(graphics, this.game.getString(175), this.width - this.width / 9, (this.height - this.cardImage.getHeight() >> 1) - (this.cardImage.getHeight() >> 1));
            this.drawCardFace(graphics, this.cardImage, this.suitImage, this.jokerImage, this.rankImage, this.width - this.cardImage.getWidth() >> 1, this.height - this.cardImage.getHeight() >> 1, this.jokerSuit == 0?60:56 + this.jokerSuit);
            if(this.jokerSuit > 0) {
               this.game.drawText(graphics, "<", (this.width >> 1) - this.cardImage.getWidth() - this.game.measureText("<", 1), (this.height >> 1) - this.cardImage.getHeight() / 6, 1, 0, 0, 0);
            }

            if(this.jokerSuit < 3) {
               this.game.drawText(graphics, ">", (this.width >> 1) + this.cardImage.getWidth(), (this.height >> 1) - this.cardImage.getHeight() / 6, 1, 0, 0, 0);
            }
         }

         if(this.menuMode) {
            this.game.drawFrameBorder(graphics, this.frameImage, this.width - this.width / 10, this.cardImage.getWidth() * 3);
            this.drawCenteredText(graphics, this.game.getString(176), this.width - this.width / 9, (this.height - this.cardImage.getHeight() >> 1) - (this.cardImage.getHeight() >> 1));
            // Same mapping as the chooser in update: menuRow 2 with jokerSuit 0 shows 52.
            this.drawCardFace(graphics, this.cardImage, this.suitImage, this.jokerImage, this.rankImage, this.width - this.cardImage.getWidth() >> 1, this.height - this.cardImage.getHeight() >> 1, this.jokerSuit == 0?52 - (this.menuRow - 2 << 2):48 + this.jokerSuit - (this.menuRow - 2 << 2));
            if(this.menuRow > 2) {
               this.game.drawText(graphics, "<", (this.width >> 1) - this.cardImage.getWidth() - this.game.measureText("<", 1), (this.height >> 1) - this.cardImage.getHeight() / 6, 1, 0, 0, 0);
            }

            if(this.menuRow < 14) {
               this.game.drawText(graphics, ">", (this.width >> 1) + this.cardImage.getWidth(), (this.height >> 1) - this.cardImage.getHeight() / 6, 1, 0, 0, 0);
            }
         }

         // Round-end box, shown once no message, banner or picker is up. It names the winner while
         // moved is set, lists round achievements 0 and 5 while they are flagged, and shows every
         // hand's score otherwise.
         if(this.state == 110 && this.messageMode == 0 && !this.achieved && !this.menuMode && !this.jokerSuitOpen && !this.menuOpen) {
            String prefix = "";
            String text;
            if(this.moved) {
               if(this.selectedPile == 0) {
                  text = prefix + "" + this.game.getString(190) + " \\N ";
               } else {
                  text = prefix + "" + this.game.getString(191) + " " + this.playerNames[this.selectedPile - 1] + ". \\N ";
               }
            } else if(!this.achievements[5] && !this.achievements[0]) {
               text = prefix + "" + this.game.getString(165) + "\\N \\N " + this.game.nameText + " : " + this.pileScores[0] + "\\N" + this.playerNames[0] + " : " + this.pileScores[1] + "\\N ";
               if(this.pileCount == 3) {
                  text = text + this.playerNames[1] + " : " + this.pileScores[2] + "\\N ";
               }

               if(this.pileCount == 4) {
                  text = text + this.playerNames[1] + " : " + this.pileScores[2] + "\\N" + this.playerNames[2] + " : " + this.pileScores[3] + "\\N ";
               }
            } else {
               text = prefix + "" + this.game.getString(173) + " \\N ";
               if(this.achievements[0]) {
                  text = text + this.game.getString(88) + "\\N ";
               }

               if(this.achievements[5]) {
                  text = text + this.game.getString(98) + " \\N ";
               }

               this.game.drawMessageBox(graphics, this.frameImage, text, this.width - this.width / 10);
            }

            String full = text + " \\N " + this.game.getString(197) + "";
            this.game.drawMessageBox(graphics, this.frameImage, full, this.width - this.width / 10);
         }

         // Match-won box: achievement 1 text while it is flagged, otherwise string 168.
         if(this.state == 105 && this.messageMode == 0 && !this.achieved && !this.menuMode && !this.jokerSuitOpen && !this.menuOpen) {
            String prefix = "";
            String text;
            if(this.achievements[1]) {
               String header = prefix + "" + this.game.getString(173) + "\\N";
               text = header + this.game.getString(90) + "\\N";
            } else {
               text = prefix + "" + this.game.getString(168) + "\\N";
            }

            String full = text + " \\N " + this.game.getString(197) + " \\N ";
            this.game.drawMessageBox(graphics, this.frameImage, full, this.width - this.width / 10);
         }

         // Match-lost box with string 169, drawn whenever no picker is open.
         if(this.state == 106 && !this.menuMode && !this.jokerSuitOpen && !this.menuOpen) {
            String text = "" + this.game.getString(169) + "\\N ";
            String full = text + " \\N " + this.game.getString(197) + "";
            this.game.drawMessageBox(graphics, this.frameImage, full, this.width - this.width / 10);
         }
      }
   }
}
