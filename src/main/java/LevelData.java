/*
 * Holds the data tables of one game and the player's saved progress. loadLevel reads three
 * resource files, named by game code and suffix such as "/et_object.dat", into parallel arrays
 * indexed by level, with coordinates converted by MathUtil.toFixed. The constructor reads the
 * bonus table from "/bonus.dat", and the getters then index the level arrays by currentLevel.
 * Tickets, high scores, the 20 flags, the menu unlock states, the started flag and the language
 * index are written to and read back from a single RMS record.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public final class LevelData {
   /**
    * Indexed by the game number 0 to 4 passed to the load methods.
    */
   public String[] levelCodes = new String[]{"et", "rt", "bp", "bb", "sd"};
   public String[] dataSuffixes = new String[]{"object", "back", "level"};
   public byte[] levelIds;
   public int[][] spawnAreas;
   public byte[][] objectKinds;
   public byte[][] objectFlags;
   public int[][][] pathPoints;
   public int[][][] hitBoxes;
   public int[][][] anchorPoints;
   public int[][][] exitPoints;
   public int[] spawnLimits;
   public byte[][] backgroundTiles;
   public int[][][] hotspots;
   public int currentLevel = 0;
   public int[] goalScores;
   public byte[] minAccuracy;
   public short[] timeLimits;
   public byte[] rewards;
   public byte[] requiredTargets;
   public int[] shotCounts;
   public ObjectData[][] objects;
   public short[] bonusPrices;
   public byte[] bonusTypes;
   public byte[][] bonusValues;
   /**
    * One state per target. claimReward moves a flag from 0 to 1, and GameController.isSelectable
    * accepts a target whose flag is 2.
    */
   public byte[] flags = new byte[20];
   public int tickets;
   public int[] highScores = new int[5];
   public String recordStoreName = "ToyStoryMania";
   public boolean loadSucceeded;

   public LevelData() {
      this.loadBonusData();
   }

   /**
    * Each call reads all three files and replaces the previous game's arrays.
    */
   public final void loadLevel(int game) {
      this.loadObjectData(game);
      this.loadBackData(game);
      this.loadLevelData(game);
   }

   public final void loadObjectData(int game) {
      DataInputStream stream = GameCanvas.openStream("/" + this.levelCodes[game] + "_" + this.dataSuffixes[0] + ".dat");
      // Counts in these files are signed bytes, so each list holds at most 127 entries.
      byte count = DataReader.readByte(stream);
      this.levelIds = new byte[count];
      this.spawnAreas = new int[count][4];
      this.objectKinds = new byte[count][];
      this.objectFlags = new byte[count][];
      this.pathPoints = new int[count][][];

      // Each record holds an id byte, four shorts of spawn area, then byte-counted lists of kinds,
      // flags and x,y point pairs.
      for(int i = 0; i < count; ++i) {
         this.levelIds[i] = DataReader.readByte(stream);

         for(int j = 0; j < 4; ++j) {
            this.spawnAreas[i][j] = MathUtil.toFixed(DataReader.readShort(stream));
         }

         byte size = DataReader.readByte(stream);
         this.objectKinds[i] = new byte[size];

         for(int j = 0; j < size; ++j) {
            this.objectKinds[i][j] = DataReader.readByte(stream);
         }

         size = DataReader.readByte(stream);
         this.objectFlags[i] = new byte[size];

         for(int j = 0; j < size; ++j) {
            this.objectFlags[i][j] = DataReader.readByte(stream);
         }

         size = DataReader.readByte(stream);
         this.pathPoints[i] = new int[size][2];

         for(int j = 0; j < size; ++j) {
            this.pathPoints[i][j][0] = MathUtil.toFixed(DataReader.readShort(stream));
            this.pathPoints[i][j][1] = MathUtil.toFixed(DataReader.readShort(stream));
         }
      }

      DataReader.close(stream);
   }

   public final void loadBackData(int game) {
      DataInputStream stream = GameCanvas.openStream("/" + this.levelCodes[game] + "_" + this.dataSuffixes[1] + ".dat");
      byte count = DataReader.readByte(stream);
      this.hitBoxes = new int[count][][];
      this.anchorPoints = new int[count][][];
      this.exitPoints = new int[count][][];
      this.spawnLimits = new int[count];
      this.backgroundTiles = new byte[count][];
      this.hotspots = new int[count][][];

      // Each record holds byte-counted hit boxes of four shorts each, anchor points and exit
      // points, a spawn limit short, byte-counted tiles, and a hotspot list.
      for(int i = 0; i < count; ++i) {
         byte size = DataReader.readByte(stream);
         this.hitBoxes[i] = new int[size][];

         for(int j = 0; j < size; ++j) {
            this.hitBoxes[i][j] = new int[4];

            for(int k = 0; k < 4; ++k) {
               this.hitBoxes[i][j][k] = MathUtil.toFixed(DataReader.readShort(stream));
            }
         }

         size = DataReader.readByte(stream);
         this.anchorPoints[i] = new int[size][2];

         for(int j = 0; j < size; ++j) {
            this.anchorPoints[i][j][0] = MathUtil.toFixed(DataReader.readShort(stream));
            this.anchorPoints[i][j][1] = MathUtil.toFixed(DataReader.readShort(stream));
         }

         size = DataReader.readByte(stream);
         this.exitPoints[i] = new int[size][2];

         for(int j = 0; j < size; ++j) {
            this.exitPoints[i][j][0] = MathUtil.toFixed(DataReader.readShort(stream));
            this.exitPoints[i][j][1] = MathUtil.toFixed(DataReader.readShort(stream));
         }

         this.spawnLimits[i] = MathUtil.toFixed(DataReader.readShort(stream));
         size = DataReader.readByte(stream);
         this.backgroundTiles[i] = new byte[size];

         for(int j = 0; j < size; ++j) {
            this.backgroundTiles[i][j] = DataReader.readByte(stream);
         }

         // Unlike the other lists, the hotspot count is a short.
         short hotspotCount = DataReader.readShort(stream);
         this.hotspots[i] = new int[hotspotCount][2];

         for(int j = 0; j < hotspotCount; ++j) {
            this.hotspots[i][j][0] = MathUtil.toFixed(DataReader.readShort(stream));
            this.hotspots[i][j][1] = MathUtil.toFixed(DataReader.readShort(stream));
         }
      }

      DataReader.close(stream);
   }

   /**
    * From level 6 on the round number equals currentLevel, so level 6 gives 6 and level 4 gives 5.
    */
   public final int getRoundNumber() {
      // Levels 0 to 5 count from 1, so levels 5 and 6 both report round 6.
      int next = 0 + this.currentLevel + 1;
      if(this.currentLevel > 5) {
         --next;
      }

      return next;
   }

   public final boolean isLastLevel() {
      return this.currentLevel == 11;
   }

   public final int getGoalScore() {
      return this.goalScores[this.currentLevel];
   }

   public final int getMinAccuracy() {
      return this.minAccuracy[this.currentLevel];
   }

   public final short getTimeLimit() {
      return this.timeLimits[this.currentLevel];
   }

   public final byte getReward() {
      return this.rewards[this.currentLevel];
   }

   public final String claimReward() {
      String name = null;
      byte reward;
      // -1 means the level has no reward. A reward is granted only while its flag is 0, so a
      // second claim returns null.
      if((reward = this.getReward()) != -1 && this.getFlag(reward) == 0) {
         this.setFlag(reward, (byte)1);
         name = this.getBonusName(reward);
      }

      return name;
   }

   public final int getShotCount() {
      return this.shotCounts[this.currentLevel];
   }

   public final boolean hasLimitedShots() {
      return Constants.isLimitedShots(this.getShotCount());
   }

   public final boolean isBonusLevel() {
      // Levels 5 and 11 are the bonus levels, and 11 is also the last.
      return this.currentLevel == 5 || this.currentLevel == 11;
   }

   public final void loadLevelData(int game) {
      DataInputStream stream = GameCanvas.openStream("/" + this.levelCodes[game] + "_" + this.dataSuffixes[2] + ".dat");
      byte count = DataReader.readByte(stream);
      this.goalScores = new int[count];
      this.minAccuracy = new byte[count];
      this.timeLimits = new short[count];
      this.rewards = new byte[count];
      this.requiredTargets = new byte[count];
      this.shotCounts = new int[count];
      this.objects = new ObjectData[count][];

      for(int i = 0; i < count; ++i) {
         this.goalScores[i] = DataReader.readInt(stream);
         this.minAccuracy[i] = DataReader.readByte(stream);
         this.timeLimits[i] = DataReader.readShort(stream);
         // Stored limits are raised by half using integer division: 60 becomes 90, and 45 becomes
         // 67.
         this.timeLimits[i] += this.timeLimits[i] / 2;
         this.rewards[i] = DataReader.readByte(stream);
         this.requiredTargets[i] = DataReader.readByte(stream);
         this.shotCounts[i] = DataReader.readInt(stream);
         byte objectCount = DataReader.readByte(stream);
         this.objects[i] = new ObjectData[objectCount];

         for(int j = 0; j < objectCount; ++j) {
            this.objects[i][j] = new ObjectData();
            // Each ObjectData reads its own fields from the shared stream, so it must consume
            // exactly its record for the next one to line up.
            this.objects[i][j].read(stream, j);
         }
      }

      DataReader.close(stream);
   }

   public final int getObjectCount() {
      return this.objects[this.currentLevel].length;
   }

   public final ObjectData getObject(int index) {
      return this.objects[this.currentLevel][index];
   }

   public final int getStarRating(int score) {
      // Stars need the controller's isGoalMet, which also checks accuracy. With goal 1000, a score
      // of 2000 or more gives 3 stars, 1500 gives 2, and 1000 gives 1.
      if(!GameController.instance.isGoalMet()) {
         return 0;
      } else {
         int goal = this.goalScores[this.currentLevel];
         byte stars = 0;
         if(score >= goal * 2) {
            stars = 3;
         } else if(score >= goal * 3 / 2) {
            stars = 2;
         } else if(score >= goal) {
            stars = 1;
         }

         return stars;
      }
   }

   public final String getBonusName(int bonus) {
      // Each bonus has three consecutive texts starting at index 141: name, hint and label. Bonus
      // 2 uses 147, 148 and 149.
      return GameMIDlet.texts[141 + bonus * 3];
   }

   public final String getBonusHint(int bonus) {
      return GameMIDlet.texts[142 + bonus * 3];
   }

   public final String getBonusLabel(int bonus) {
      return GameMIDlet.texts[143 + bonus * 3];
   }

   public final void loadBonusData() {
      DataInputStream stream = GameCanvas.openStream("/bonus.dat");
      byte count = DataReader.readByte(stream);
      this.bonusPrices = new short[count];
      this.bonusTypes = new byte[count];
      // Five values per bonus, one per game, which getBonusValue picks through
      // GameController.levelIndex.
      this.bonusValues = new byte[count][5];

      for(int i = 0; i < count; ++i) {
         // The three strings in each record are read only to move past them; the texts shown come
         // from GameMIDlet.texts.
         DataReader.readString(stream);
         DataReader.readString(stream);
         DataReader.readString(stream);
         this.bonusPrices[i] = DataReader.readShort(stream);
         this.bonusTypes[i] = DataReader.readByte(stream);

         for(int j = 0; j < this.bonusValues[i].length; ++j) {
            this.bonusValues[i][j] = DataReader.readByte(stream);
         }
      }

      DataReader.close(stream);
   }

   public final String[] getBonusLines(int bonus) {
      // An empty hint yields null, which paint treats as nothing to show. Any other hint is
      // wrapped to the screen width.
      if(this.getBonusHint(bonus).equals("")) {
         return null;
      } else {
         String[] lines = GameMIDlet.wrapText(1, this.getBonusHint(bonus), GameCanvas.screenWidth);
         return lines;
      }
   }

   public final byte getBonusValue(int bonus) {
      return this.bonusValues[bonus][GameController.levelIndex];
   }

   public final byte getRequiredTarget() {
      return this.requiredTargets[this.currentLevel];
   }

   public final int getFlagCount() {
      return this.flags.length;
   }

   public final void setFlag(int index, byte value) {
      this.flags[index] = value;
   }

   public final byte getFlag(int index) {
      return this.flags[index];
   }

   public final void resetProgress() {
      // Clears the same state saveProgress writes, except the started flag and the language index.
      this.tickets = 0;

      for(int i = 0; i < this.highScores.length; ++i) {
         this.highScores[i] = 0;
      }

      for(int i = 0; i < this.flags.length; ++i) {
         this.flags[i] = 0;
      }

      boolean[] unlocked = MenuScreen.infoBox.unlocked;

      for(int i = 0; i < unlocked.length; ++i) {
         unlocked[i] = false;
      }

   }

   public final void saveProgress() {
      // The store is recreated so it only ever holds the latest snapshot.
      try {
         // Deleting a store that does not exist throws, and the exception is ignored.
         RecordStore.deleteRecordStore(this.recordStoreName);
      } catch (RecordStoreException e) {
         ;
      }

      // Layout: int tickets, five int high scores, 20 flag bytes, one boolean per unlocked entry,
      // the started boolean and the language int. loadProgress reads them back in this order.
      ByteArrayOutputStream bytes = new ByteArrayOutputStream();
      DataOutputStream output = new DataOutputStream(bytes);

      try {
         output.writeInt(this.tickets);

         int i;
         for(i = 0; i < this.highScores.length; ++i) {
            output.writeInt(this.highScores[i]);
         }

         for(i = 0; i < this.flags.length; ++i) {
            output.writeByte(this.flags[i]);
         }

         boolean[] unlocked = MenuScreen.infoBox.unlocked;

         for(i = 0; i < unlocked.length; ++i) {
            output.writeBoolean(unlocked[i]);
         }

         output.writeBoolean(GameMIDlet.started);
         output.writeInt(GameMIDlet.languageIndex);
         output.close();
      } catch (IOException e) {
         ;
      }

      byte[] data = bytes.toByteArray();

      try {
         RecordStore store = RecordStore.openRecordStore(this.recordStoreName, true);
         try {
            // Any RecordStoreException from opening or adding is ignored, so a failed save leaves
            // no record. The store is closed even when adding fails.
            store.addRecord(data, 0, data.length);
         } finally {
            store.closeRecordStore();
         }
      } catch (RecordStoreException e) {
         ;
      }

   }

   public final boolean loadProgress(boolean skipMenuState) {
      this.loadSucceeded = false;

      byte[] data;
      try {
         RecordStore store = RecordStore.openRecordStore(this.recordStoreName, false);
         try {
            // saveProgress keeps a single record, so the last id handed out, one below
            // getNextRecordID, is that snapshot.
            data = store.getRecord(store.getNextRecordID() - 1);
         } finally {
            store.closeRecordStore();
         }
      } catch (RecordStoreException e) {
         // A missing store or record returns false without touching any field.
         data = null;
      }

      if(data == null) {
         return false;
      } else {
         DataInputStream input = new DataInputStream(new ByteArrayInputStream(data));

         try {
            this.tickets = input.readInt();

            int i;
            for(i = 0; i < this.highScores.length; ++i) {
               this.highScores[i] = input.readInt();
            }

            for(i = 0; i < this.flags.length; ++i) {
               this.flags[i] = input.readByte();
            }

            // The stored menu flags are read past without being applied.
            if(skipMenuState) {
               // The 39 skipped booleans keep the stream aligned only while the saved unlocked
               // array has 39 entries.
               for(i = 0; i < 39; ++i) {
                  input.readBoolean();
               }
            } else {
               boolean[] unlocked = MenuScreen.infoBox.unlocked;

               for(i = 0; i < unlocked.length; ++i) {
                  unlocked[i] = input.readBoolean();
               }
            }

            GameMIDlet.started = input.readBoolean();
            // The language int is read only when started is true. An index past validLanguageCount
            // - 1 resets started to false and the language to 0.
            if(GameMIDlet.started) {
               GameMIDlet.languageIndex = input.readInt();
               if(GameMIDlet.languageIndex > GameMIDlet.validLanguageCount - 1) {
                  GameMIDlet.started = false;
                  GameMIDlet.languageIndex = 0;
               }
            }

            input.close();
            this.loadSucceeded = true;
         } catch (IOException e) {
            // On a read failure, loadSucceeded stays false, but fields read before the failure
            // keep their new values.
            ;
         }

         return this.loadSucceeded;
      }
   }

   /**
    * One object record of a level, read field by field in a fixed order by read.
    */
   public static final class ObjectData {
      public byte first;
      public byte second;
      public int[] pair = new int[2];
      public byte third;
      public byte fourth;
      public short x;
      public short y;
      public byte fifth;
      public byte sixth;
      public int weight;
      public short extra;
      public byte seventh;
      public byte eighth;
      public short[] values;

      public final void read(DataInputStream stream, int index) {
         this.first = DataReader.readByte(stream);
         this.second = DataReader.readByte(stream);
         // Only pair is converted with MathUtil.toFixed; x and y keep their raw short values.
         this.pair[0] = MathUtil.toFixed(DataReader.readShort(stream));
         this.pair[1] = MathUtil.toFixed(DataReader.readShort(stream));
         this.third = DataReader.readByte(stream);
         this.fourth = DataReader.readByte(stream);
         this.x = DataReader.readShort(stream);
         this.y = DataReader.readShort(stream);
         this.fifth = DataReader.readByte(stream);
         this.sixth = DataReader.readByte(stream);
         this.weight = DataReader.readInt(stream);
         this.extra = DataReader.readShort(stream);
         this.seventh = DataReader.readByte(stream);
         this.eighth = DataReader.readByte(stream);
         // The value list is prefixed by a signed byte count.
         byte count = DataReader.readByte(stream);
         this.values = new short[count];

         for(int i = 0; i < count; ++i) {
            this.values[i] = DataReader.readShort(stream);
         }

      }
   }
}
