import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

public final class GameCanvas extends Canvas implements Runnable{
	public static boolean running2 = true;
	public static int frameCounter = 0; 
	public static boolean paused;
	public static String[] textTable;
	private static StringBuffer textBuffer = new StringBuffer();
	public static byte[] cellMarks;
	private static int comboTimer;
	private static int blinkFrame;
	private static int focusSlot;
	private static int cursorCol2;
	private static int bonusLevel = 1;
	private static int[] selected = new int[2];
	private static int boardSizeIndex = 2;
	public static int cursorCol = 5, cursorRow = 5;
	public static Image backBuffer;
	public static int animFrame;
	public static int barX = 0;
	public static int barLeft = 10;
	public static int barTop = 271;
	public static int barWidth;
	public static int helpIndex;
	public static int helpPage;
	public static int bonus;
	public static int colorMask = 67584;
	public static short[][] hitCounts;
	private static int entryCount;
	private static byte[] entries;
	private static String[] names;
	public static int difficultyLevel;
	private static byte[] levelBytes;
	private static int frameRate;
	private static byte[][] cellStats;
	private static byte[] bonusValues;
	private static int[] handicap;
	private static byte[][] saveSlotNames;
	private static byte[] boardCells;
	public static short[] lookupDelays;
	private static byte[] iconIds;
	private static byte[] flags;
	private static short[][][] levelData2;
	private static short[] bonusTable;
	private static short[] colCosts;
	private static short[] extraCosts;
	private static int level;
	private static int arrowIndex;
	private static int activeCell;
	private static int mapOffsetY;
	private static byte homeSide;
	private static boolean canMove;
	private static int cellCount;
	private static int layoutMode;
	private static boolean coopFlag;
	private static int menuStep;
	private static int extraValue;
	private static int variant;
	private static boolean canContinue;
	public static int optionA;
	public static int optionB;
	private static int pieceBits;
	public static RecordStore recordStore;
	private static byte[] recordBuffer;
	public static int gold; 
	public static short experience;
	public static String playerName;
	public static String clanName;
	public static int JOYMASK;
	private static Graphics graphics;
	private static Image buttonImage;

	private static void drawStageInfo() {
		int col = variant <= 2 ? cellCount : cellCount >> 1;
		int col2 = variant <= 2 ? 0 : cellCount >> 1;
		drawSimpleButton(6, 63, 223, 143, 4, 8962934);
		drawBeveledBox(6, 72, 223, 134, 4, 11533730, true);
		drawLabeledButton(3, 61, textTable[201 + arrowIndex - 1], 1, 0, 2, false);

		int pose = cursorCol2 <= 0 || cursorCol2 >= 6 ? cursorCol2 <= 0 ? 6 : 5 : 0;
		drawArrows(106, 145, 60, pose);         
		String[] title = new String[] { textTable[198], textTable[200], textTable[204 + arrowIndex - 1] };
		comboTimer = 256;
		for(int i = 0; i < 3; ++i)
			drawText(graphics, title[i], 69 + i * 61, 98, 1, 2, 0);
		for(int i = 0; i < 4; ++i) {
			int slot = (levelData2[arrowIndex - 1][i + cursorCol2][1] & '\uff00') >> 8;
			if (focusSlot * col + slot != activeCell || blinkFrame % 10 < 10 / 2)
				drawFramedBadge(graphics, iconIds[focusSlot * col2 + slot], 20, 89 + i * 20 + 27);
			graphics.setClip(0, 0, 240, 307);
			graphics.setColor(16777215);
			graphics.fillRect(44, 89 + i * 20 + 27 + 1, 179, 12);
			drawText(graphics, new StringBuffer().append("").append(i + 1 + cursorCol2).toString(), 69, 92 + i * 20 + 27, 2, 2,0);
			byte id = iconIds[focusSlot * col2 + slot];
			int level3 = levelData2[arrowIndex - 1][i + cursorCol2][1] & 255;
			drawText(graphics, new StringBuffer().append("").append(readUnitName(id, level3)).toString(), 130, 92 + i * 20 + 27,2, 2, 0);
			String valueText = String.valueOf(levelData2[arrowIndex - 1][i + cursorCol2][0]);
			// Third table shows its values with two decimals
			if (arrowIndex == 3)
				valueText = String.valueOf(new StringBuffer()
						.append((levelData2[arrowIndex - 1][i + cursorCol2][0] / 100))
						.append(".")
						.append((levelData2[arrowIndex - 1][i + cursorCol2][0] % 100 / 10 == 0 ? "0"
								: "")).append((levelData2[arrowIndex - 1][i + cursorCol2][0] % 100)).toString());
			drawText(graphics, valueText, 191, 92 + i * 20 + 27, 2, 2, 0);
		}
	}

	private static void drawRankingList() {
		int col = layoutMode == 1 ? 4 : cellCount >> 1;
		byte[] rank = new byte[col];
		for(int k = 0; k < col; ++k) 
			rank[k] = (byte) k;
		byte[] points = new byte[col];
		short[] tieBreaks = new short[col];
		for(int k = 0; k < col; ++k) {
			points[k] = cellStats[focusSlot * col + k][1];
			tieBreaks[k] = readShort(cellStats[focusSlot * col + k], 5);
		}
		// Sort descending by points, then by the tie-break value
		for(int k = 0; k < col; ++k) 
			for(int x = k + 1; x < col; ++x) 
				if (points[k] < points[x] || points[k] == points[x] && tieBreaks[k] < tieBreaks[x]) {
					int swap; 
					{
						swap = points[k];
						points[k] = points[x];
						points[x] = (byte) swap;
					}
					{
						swap = rank[k]; 
						rank[k] = rank[x]; 
						rank[x] = (byte) swap;
					}
					{
						swap = tieBreaks[k];
						tieBreaks[k] = tieBreaks[x];
						tieBreaks[x] = (short) swap;
					}
				}
		graphics.setClip(0, 0, 240, 307);
		drawSimpleButton(6, 53, 223, 153, 4, 8962934);
		drawBeveledBox(6, 53, 223, 124, 4, 11533730, true);
		if(level > 0) 
			comboTimer = 256;
		int frameCount = Actor.ui.sprite.getFrameCount(16);
		Actor.ui.sprite.drawFrame(graphics, 16, frameCounter % frameCount, 17, 185, 0, 0);
		Actor.ui.sprite.drawFrame(graphics, 14, 0, 58, 187, 0, 0);
		int titleIndex = ( variant > 2 ) ? 26 : 164;
		drawText(graphics, new StringBuffer() .append(textTable[titleIndex]) .append(" ")
				.append((char) (65 + focusSlot)).toString(), 120, 190, 1, 2, 0);
		if(col != 4) 
			drawArrows(106, 118, 58, 0);
		if(variant != 3 + 1) 
			drawArrowPair(120, 189, 72, 1, 0);
		graphics.setColor(0);
		for(int k = 0; k < 6; ++k) 
			drawText(graphics, textTable[158 + k], 69 + k * 27, 71, 1, 2, 0);
		if(layoutMode == 2 && blinkFrame == 1) {
			for(int k = 0; k < col; ++k) {
				if(activeCell == rank[k]) {
					cursorCol2 = k;
					break;
				}
			}
			if(cursorCol2 > col - 4) cursorCol2 = col - 4;
		}
		for(int k = 0; k < 4; ++k) {
			int yPos = 92 + k * 20 + 3;
			if (focusSlot * col + rank[k + cursorCol2] != activeCell || blinkFrame % 10 < 10 / 2)
				drawFramedBadge(graphics, iconIds[focusSlot * col + rank[k + cursorCol2]], 20, yPos - 3);
			drawText(graphics, new StringBuffer().append("").append(k + 1 + cursorCol2).toString(), 69, yPos - 1, 2, 2, 0);
			for(int i = 1; i < 5; ++i) {
				int columnX = 69 + i * 27;
				drawText(graphics, new StringBuffer().append("").append(cellStats[focusSlot * col + rank[k + cursorCol2]][i]).toString(), columnX, yPos - 1, 2, 2, 0);
			}
			short total = readShort(cellStats[focusSlot * col + rank[k + cursorCol2]], 5);
			drawText(graphics, new StringBuffer().append("").append(total).toString(), 204, yPos - 1, 2, 2, 0);
		}
	}

	private static void drawBracketTree() {
		graphics.setClip(0, 0, 240, 307);
		drawSimpleButton(6, 53, 223, 203, 4, 8962934);
		drawBeveledBox(6, 53, 223, 204, 4, 11533730, true);
		int yStep = menuStep % 2;
		int midY = 147 - (8 / (1 + yStep) - 1) * (24 + yStep * 24) / 2 - 7;
		for(int row = 0; row < 8 / (1 + yStep); ++row) {
			int y = midY + (yStep == 1 ? 16 + 3 : 7) + row * (24 + yStep * 24);
			int xLeft = 32 + yStep * 10;
			graphics.setClip(0, 0, 240, 307);
			drawText(graphics, names[iconIds[boardCells[yStep * 16 + row]]], xLeft - 15, y + 1, 2, 1, 0);
			if(boardCells[yStep * 16 + row] != selected[0] || blinkFrame % 10 < 10 / 2)
				drawFramedBadge(graphics, iconIds[boardCells[yStep * 16 + row]], xLeft + 8, y - 2);
			int xRight = 208 - yStep * 10;
			graphics.setClip(0, 0, 240, 307);
			drawText(graphics, names[iconIds[boardCells[yStep * 16 + row + 8 / (1 + yStep)]]], xRight - 2, y + 1, 2, 1, 0);
			if(boardCells[yStep * 16 + row + 8 / (1 + yStep)] != selected[0] || blinkFrame % 10 < 10 / 2)
				drawFramedBadge(graphics, iconIds[boardCells[yStep * 16 + row + 8 / (1 + yStep)]], xRight - 30, y - 2);
		}
		graphics.setClip(0, 0, 240, 307);
		// Connector lines, from the outer level (4) inwards (1)
		for(int depth = 4; depth > 0; --depth)
			if(menuStep != 1 || depth != 4) 
				for(int branch = 0; branch < 2 << depth - 1; ++branch) {
					int tickDir = branch % 4 <= 1 ? 1 : -1;
					int side = branch % 2;
					int sign = side * 2 - 1;
					if(level > 6 - depth) {
						if(depth == 1) {
							if(boardCells[28 + side] == selected[0]) 
								graphics.setColor(16723968);
							else 
								graphics.setColor(16776960);
						} 
						else {
							int cellIndex = (4 - depth) * (10 - 2 * (4 - depth)) * 2 + side * lookupDelays[depth - 1] + branch / 2;
							if(boardCells[cellIndex] == selected[0])
								graphics.setColor(16723968);
							else 
								graphics.setColor(16776960);
						}
					} 
					else 
						graphics.setColor(3368550);
					int rowOffset = 10 * (lookupDelays[4 - depth] - 1) + branch / 2 * lookupDelays[4 + (4 - depth)];
					int parentOffset = 10 * (lookupDelays[4 - (depth - 1)] - 1) + branch / 2 / 2 * lookupDelays[4 + (4 - (depth - 1))];
					int lineY = rowOffset * 24 * 10 / 18 / 10;
					int parentY = parentOffset * 24 * 10 / 18 / 10;
					for(int t = 0; t < 2; ++t) {
						graphics.drawLine(32 + 176 * side - 35 * sign - 10 * (4 - depth) * sign + 1 * sign, midY + 16 - 4 + lineY + t * tickDir, 32 + 176 * side - 35 * sign - 10 * (4 - depth + 1) * sign, midY + 16 - 4 + lineY + t * tickDir);
					}
					if(depth != 1) {
						if (boardCells[16 + (4 - depth) * (10 - 2 * (4 - depth)) + side * lookupDelays[depth - 2] + branch / 2 / 2] == boardCells[(4 - depth) * (10 - 2 * (4 - depth))
								* 2 + side * lookupDelays[depth - 1] + branch / 2]
								&& level > 6 - depth + 1)
							if (boardCells[16 + (4 - depth) * (10 - 2 * (4 - depth)) + side * lookupDelays[depth - 2] + branch / 2 / 2] == selected[0])
								graphics.setColor(16723968); 
							else 
								graphics.setColor(16776960);
						else 
							graphics.setColor(3368550);
						for(int t = 0; t < 2; ++t)
							graphics.drawLine(32 + 176 * side - 35 * sign - 10 * (4 - depth + 1) * sign + t * sign, midY + 16 - 4 + lineY,32 + 176 * side - 35 * sign - 10 * (4 - depth + 1) * sign + t * sign, midY + 16 - 4 + parentY);
					}
				
				}
		int markerY = midY + 16 - 4 + 10 * (lookupDelays[3] - 1) * 24 * 10 / 18 / 10 - 11;
		graphics.setClip(110, markerY, 20, 22);
		graphics.drawImage(buttonImage, 114, markerY, 0);
		graphics.setClip(0, 0, 240, 307);
		comboTimer = 256;
	}


	private static void syncLockInfo(boolean operation) {
		try{
			byte[] pieceArray = new byte[9];
			recordStore = RecordStore.openRecordStore("lockinfo", true);
			if (operation)	{				//Save
				for(int i = 0; i < 9; i++){
					if((pieceBits & (1 << i)) != 0)		
						pieceArray[i] = 1;
					else 
						pieceArray[i] = 0;
				}
				recordStore.setRecord(1, pieceArray, 0, pieceArray.length);
			}
			else {							//Read
				if(recordStore.getNumRecords() > 0) {
					recordStore.getRecord(1, pieceArray, 0);
					pieceBits = 0;
					for(int i = 0; i < 9; i++)	{
						if(pieceArray[i] == 1)
							pieceBits |= (1 << i);
					}
				}
				else {	//Initialize slot
					for(int i = 0; i < 9; i++){
						if((pieceBits & (1 << i)) != 0)		
							pieceArray[i] = 1;
						else 
							pieceArray[i] = 0;
					}
					recordStore.addRecord(pieceArray, 0, pieceArray.length);
				}
			}
			recordStore.closeRecordStore();
		}
		catch(Exception e) {}
	}
	//-- Verify pieces: ids 43..51 map to bits 0..8 of pieceBits
	private static boolean isUnlocked(int id) {
		if(id >= 43 && id < 52 && ((pieceBits & 1 << (id - 43)) != 0))
			return true;
		return false;
	}

	// Packs the career data into recordBuffer; 16-bit values are stored low byte first
	private static void saveState() {
		recordBuffer[0] = (byte)level;
		recordBuffer[1] =  (byte)(activeCell & 0x00FF);
		recordBuffer[2] = (byte)((activeCell & 0xFF00) >> 8);
		recordBuffer[3] =  (byte)(mapOffsetY & 0x00FF);
		recordBuffer[4] = (byte)((mapOffsetY & 0xFF00) >> 8);
		recordBuffer[5] = (byte)handicap[0];
		recordBuffer[6] = (byte)handicap[1];
		recordBuffer[7] = (byte)entryCount;
		recordBuffer[8] = (byte)bonusLevel;
		recordBuffer[9] = (byte)difficultyLevel;
		recordBuffer[10] =  (byte)(gold & 0x00FF);
		recordBuffer[11] = (byte)((gold & 0xFF00) >> 8);
		recordBuffer[12] =  (byte)(experience & 0x00FF);
		recordBuffer[13] = (byte)((experience & 0xFF00) >> 8);
		for(int k = 0; k < 12; ++k) {
			recordBuffer[14+(k*2)] = (byte)(hitCounts[0][k] & 0x00FF);
			recordBuffer[14+(k*2) + 1] = (byte)((hitCounts[0][k] & 0xFF00) >> 8);
		}
		for(int k = 0; k < 12; ++k) {
			recordBuffer[38+(k*2)] = (byte)(hitCounts[1][k] & 0x00FF);
			recordBuffer[38+(k*2) + 1] = (byte)((hitCounts[1][k] & 0xFF00) >> 8);
		}
		System.arraycopy(entries, 0, recordBuffer, 62, 600);
		for(int k = 0; k < 11; ++k) {
			recordBuffer[662+k] = (byte)GameState.teams[0].units[k].rank;
			recordBuffer[673+k] = (byte)GameState.teams[1].units[k].rank;
		}
		for(int k = 0; k < 2; ++k)
			System.arraycopy(saveSlotNames[k], 0, recordBuffer, 684 + k * 16, 16);
		for(int k = 0; k < 40; ++k) {
			recordBuffer[716+(k*2)] = (byte)(iconIds[k] & 0x00FF);
			recordBuffer[716+(k*2)+1] = (byte)((iconIds[k] & 0xFF00) >> 8);
		}
		System.arraycopy(bonusValues, 0, recordBuffer, 796, 80);
		// COMO SALVAR STRING
		for(int i = 0; i < playerName.length(); i++) 
			recordBuffer[876+i] = (byte)(playerName.charAt(i)+'\u0000');
		for(int i = 0; i < clanName.length(); i++) 
			recordBuffer[886+i] = (byte)(clanName.charAt(i)+'\u0000');
		//BONUS POINTS
		recordBuffer[896] =  (byte)(JOYMASK & 0x00FF);
		recordBuffer[897] = (byte)((JOYMASK & 0xFF00) >> 8);
		
	
	}

	private static void loadState() {
		level = recordBuffer[0];
		int value = (short)(recordBuffer[1] & 255);
		value |= (short)(recordBuffer[2] << 8 & '\uff00');
		activeCell = value;
		
		value = (short)(recordBuffer[3] & 255);
		value |= (short)(recordBuffer[4] << 8 & '\uff00');
		mapOffsetY = value;
		
		handicap[0] = recordBuffer[5];
		handicap[1] = recordBuffer[6];
		entryCount = recordBuffer[7];
		bonusLevel = recordBuffer[8];
		difficultyLevel = recordBuffer[9];
		
		value = (short)(recordBuffer[10] & 0xFF);		//GOLD
		value |= (short)(recordBuffer[11] << 8 & 0xFF00);	
		gold = value;
		
		value = (short)(recordBuffer[12] & 255);		//EXPERIENCE
		value |= (short)(recordBuffer[13] << 8 & '\uff00');
		experience = (short)value;
		
		for(int k = 0; k < 12; ++k) {
			value = (short)(recordBuffer[14 + k * 2] & 255);
			value |= (short)(recordBuffer[14 + k * 2 + 1] << 8 & '\uff00');
			hitCounts[0][k] = (short)value;
		}
		for(int k = 0; k < 12; ++k) {
			value = (short)(recordBuffer[38 + k * 2] & 255);
			value |= (short)(recordBuffer[38 + k * 2 + 1] << 8 & '\uff00');
			hitCounts[1][k] = (short)value;
		}
		System.arraycopy(recordBuffer, 62, entries, 0, 600);
		
		for(int k = 0; k < 11; ++k) {
			GameState.teams[0].units[k].rank = recordBuffer[662 + k];
			GameState.teams[1].units[k].rank = recordBuffer[673 + k];
		}
		for(int k = 0; k < 2; ++k)
			System.arraycopy(recordBuffer, 684 + k * 16, saveSlotNames[k], 0, 16);
		for(int k = 0; k < 40; ++k) {
			value = (short)(recordBuffer[716 + k * 2] & 255);
			value |= (short)(recordBuffer[716 + k * 2 + 1] << 8 & '\uff00');
			iconIds[k] = (byte)value;
		}
		System.arraycopy(recordBuffer, 796, bonusValues, 0, 80);
		//SALVAR STRING
		StringBuffer buffer = new StringBuffer("");
		for(int i = 0; i < 10; i++) {
			if(recordBuffer[876 + i] != 0) 
				buffer.append((char)recordBuffer[876 + i]);
		}
		playerName = buffer.toString();

		StringBuffer buffer1 = new StringBuffer("");
		for(int i = 0; i < 10; i++) {
			if(recordBuffer[886 + i] != 0)
				buffer1.append((char)recordBuffer[886 + i]);
		}
		clanName = buffer1.toString();
		
		value = (short)(recordBuffer[896] & 0xFF);		//BONUS POINTS
		value |= (short)(recordBuffer[897] << 8 & 0xFF00);	
		JOYMASK = value;
		
		for(int k = 0; k < 40; ++k) {
			if(iconIds[k] == activeCell) 
				selected[0] = k;
		}
	}

	private static void saveProgress() { 
		recordBuffer[0] = (byte)level;
		recordBuffer[1] = (byte)activeCell;
		recordBuffer[2] = (byte)cellCount;
		for(int k = 0; k < 32; ++k) 
			System.arraycopy(cellStats[k], 0, recordBuffer, 3 + k * 8, 8);
		System.arraycopy(boardCells, 0, recordBuffer, 259, 32);
		recordBuffer[291] = (byte)bonusLevel;
		recordBuffer[292] = (byte)difficultyLevel;
		for(int k = 0; k < 32; ++k) 
			recordBuffer[293 + k] = iconIds[k];
		if(canMove) 
			recordBuffer[325] = 1;
		else 
			recordBuffer[325] = 0;
		recordBuffer[326] = homeSide;
		recordBuffer[327] = (byte)(canContinue ? 1 : 0);
		recordBuffer[328] = (byte)optionA;
		recordBuffer[329] = (byte)optionB;
		for(int k = 0; k < 10; ++k) 
			recordBuffer[330+k] = flags[k];
		for(int k = 0; k < 16; ++k) {
			recordBuffer[340+2 * k] = (byte)(bonusTable[k] & 0xff);
			recordBuffer[340+2 * k + 1] = (byte)((bonusTable[k] & 0xff00) >> 8);
		}
		for(int k = 0; k < 16; ++k) {
			recordBuffer[372+2 * k] = (byte)(colCosts[k] & 0xff);
			recordBuffer[372+2 * k + 1] = (byte)((colCosts[k] & 0xff00) >> 8);
		}
		for(int k = 0; k < 11; ++k) {
			recordBuffer[404+2 * k] = (byte)(extraCosts[k] & 0xff);
			recordBuffer[404+2 * k + 1] = (byte)((extraCosts[k] & 0xff00) >> 8);
		}
		if(coopFlag) 
			recordBuffer[426] = (byte)((variant << 4) & 240);   
	}

	private static void loadProgress() {
		level = recordBuffer[0];
		selected[0] = activeCell = (byte)recordBuffer[1]; 
		cellCount = (byte)recordBuffer[2];
		for(int k = 0; k < 32; ++k) 
			System.arraycopy(recordBuffer, 3 + k * 8, cellStats[k], 0, 8);
		System.arraycopy(recordBuffer, 259, boardCells, 0, 32);
		bonusLevel = recordBuffer[291];
		frameRate = levelBytes[bonusLevel] * 60 * 1000;
		difficultyLevel = recordBuffer[292];
		for(int k = 0; k < 32; ++k) 
			iconIds[k] = (byte)recordBuffer[293+k];
		canMove = recordBuffer[325] == 1;
		homeSide = (byte)recordBuffer[326];
		canContinue = recordBuffer[327] == 1;
		optionA = recordBuffer[328];
		optionB = recordBuffer[329];
		for(int k = 0; k < 10; ++k) 
			flags[k] = (byte)recordBuffer[330+k];
		for(int k = 0; k < 16; ++k) {
			bonusTable[k] = (short)(recordBuffer[340+2 * k] & 0xff);
			bonusTable[k] |= (short)(recordBuffer[340+2 * k + 1] << 8);
		}
		for(int k = 0; k < 16; ++k) {
			colCosts[k] = (short)(recordBuffer[372+2 * k] & 0xff);
			colCosts[k] |= (short)(recordBuffer[372+2 * k + 1] << 8);
		}
		for(int k = 0; k < 11; ++k) {
			extraCosts[k] = (short)(recordBuffer[404+2 * k] & 0xff);
			extraCosts[k] |= (short)(recordBuffer[404+2 * k + 1] << 8);
		}
		if(coopFlag) 
			extraValue = (recordBuffer[426] >> 4) & 15;
		if (variant > 2) { 
			allocateCellTables();
			buildPairTable();
		}
		cursorCol = cursorRow = 5;
		boardSizeIndex = 2;
	}

}
