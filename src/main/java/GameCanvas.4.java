import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameCanvas extends Canvas implements Runnable {

	public static long frameClock = 0L;
	public static int mode = 1;
	public static int frameCounter = 0;
	public static boolean running2 = true;
	private static Graphics graphics;
	public static boolean dirty;
	public static String textTable[];
	public static byte tileData[][];
	public static int cupPixels[][];
	public static int keyCode;
	private static Image frameImage;
	private static Image backgroundImage;
	private static Image bgImage;
	private static Image frameImage2;
	private static Image panelImage;
	private static Image bannerImage;
	private static Image overlayImage;
	private static Image cursorImage2;
	private static Image buttonImage;
	public static boolean paused2 = false;
	public static int selectedIndex = -1;
	public static int firstIndex;
	private static StringBuffer textBuffer = new StringBuffer();
	private static int focusIndex;
	public static int scoreTable[] = new int[6];
	public static int lastKey = -1;
	public static byte cellValues[];
	public static byte inputBuffer[];
	public static byte costTable[] = { 3, 3 };
	public static byte keyStates[] = new byte[6];
	public static byte cellMarks[];
	private static int fadeTicks = 0;
	private static int boardY = 0;
	private static int fadeTarget = 0;
	private static boolean holdState = false;
	public static String statusText;
	public static int pendingAction = -1;
	private static int clipWidth;
	private static int clipHeight;
	private static int animPhase = 0;
	private static int animTicks = 0;
	private static String cachedName;
	public static int bossHealth;
	public static int bossPhase;
	private static int comboCount = 0;
	private static boolean autoPlay = true;
	public static int hitCount = 0;
	public static int bannerHeight;
	public static byte difficulty = 0;
	public static int cursorX = 0;
	public static int cursorY = 0;
	public static int friction = 0;
	private static int blinkFrame;
	private static int focusSlot;
	private static int selected[] = new int[2];
	public static boolean autoPlay2 = false;
	public static boolean isTutorial = false;
	private static boolean redrawNeeded = true;
	public static int battleMode;
	private static boolean landed;
	public static int cameraX;
	public static int cameraY;
	public static short audioSamplesA[] = new short[1400];
	public static Image frameImages[];
	public static String currentMessage = null;
	public static int holdTicks;
	public static int bonusCount;
	public static byte fontMetrics[];
	public static int hintX;
	private static byte entries[];
	private static String names[];
	public static String categoryNames[];
	public static String cardNames[][];
	public static byte unitStats[];
	private static byte iconIds[];
	private static int level;
	private static byte currentType[];
	private static int cellCount;
	private static int layoutMode;
	private static int variant;
	private static boolean canContinue;

	private static void drawMessage(String s) {
		graphics.setClip(0, 0, 240, 307);
		if (keyCode != 113) {
			drawSimpleButton(6, 79, 226, 153, 4, 0x88C376);
			drawBeveledBox(6, 79, 226, 153, 4, 0xAFFDA2, true);
		}
		graphics.setClip(6, 89, 226, 131);
		graphics.setColor(0xffffff);
		int lines = drawTextLines(s, keyCode != 121 ? 120 : 24, boardY, 10, keyCode != 121 ? 2 : 1, 0, -1, false, true);
		boardY -= 2;
		// restart the scroll once the text has left the box
		if (boardY + lines * 10 < 73) {
			boardY = 236;
		}
	}

	private static void drawBoard() {
		if (redrawNeeded) {
			drawBeveledBox(6, 35, 124, 13, 2, 0xffffff, false);
			drawSimpleButton(6, 35, 124, 13, 2, 0x88C376);
			if (frameImage != null) {
				drawAnimFrame(graphics, layoutMode == 0 ? selected[0] : (int) iconIds[selected[0]], 9, 37);
				drawBadgeFrame(graphics, 9, 37);
			} else {
				drawTeamBadge(0, 9, 37);
			}
			drawText(graphics, categoryNames[0], 41, 39, 1, 1, 0);
		}
		int rowIndex = 0;
		int rowTop = 64;
		if (redrawNeeded) {
			drawBeveledBox(2, 58, 132, 219, 4, 0xffffff, false);
			drawSimpleButton(2, 58, 132, 219, 4, 0x88C376);
		}
		int rowColor;
		int percentWidth = measureText("99%", 2);
		for (int row = firstIndex; row < firstIndex + 11; row++) {
			// The low 5 bits of a lineup entry index the player.
			int player = 0x1f & cellValues[row];
			boolean scrollName = false;
			if (row == focusSlot && (!paused2 || autoPlay2) && measureText(cardNames[0][player], 2) > 45) {
				scrollName = true;
			}
			if (scrollName || redrawNeeded) {
				graphics.setClip(0, 0, 240, 307);
				if (row > 10) {
					graphics.setColor(0xA5A5A7);
					graphics.fillRect(4, rowTop + 1, 132, 17);
				} else if (GameState.homeTeam.units[row].status == 1) {
					graphics.setColor(0x737373);
					graphics.fillRect(4, rowTop, 132, 17);
				}
				if (keyCode == 51) {
					rowColor = 0;
					if (row == selectedIndex) {
						rowColor = 0x187B05;
					} else if (row == focusSlot && (!paused2 || autoPlay2)) {
						rowColor = 0xB3FBA8;
					}
					if (rowColor != 0) {
						graphics.setColor(rowColor);
						graphics.fillRect(4, rowTop + 1, 133, 17);
					}
				}
				int positionText = 0;
				if (row >= 11) {
					for (int i2 = 0; i2 < 4; i2++) {
						// Byte 7 holds position bits. If its low 3 bits are zero the row shows
						// strings[181], otherwise the first set bit b shows strings[182 + b].
						if ((0x7 & unitStats[0 + row * 13 + 7]) == 0 && i2 == 0) {
							positionText = 181;
							break;
						}
						if ((unitStats[0 + row * 13 + 7] & (1 << i2 - 1)) != 0) {
							positionText = 181 + i2;
							break;
						}
					}

				} else {
					positionText = 181 + GameState.teams[0].units[row].role;
				}
				drawText(graphics, textTable[positionText], 5, rowTop + 6, 2, 1, 0);
				bossHealth = 18;
				bossPhase = 64;
				drawText(graphics, cardNames[0][player], 24, rowTop + 6, 2, 1, 0);
				textBuffer.delete(0, textBuffer.length());

				if (row < 11) {
					// remaining fitness shown as a percentage
					int percent = 99 - (cellValues[row] > 10 ? 0 : clampValue(GameState.homeTeam.units[row].fatigue, 0, 99) >> 1);
					// A leading zero keeps the column two digits wide.
					if (percent < 10) {
						textBuffer.append('0');
					}
					textBuffer.append(percent);
					textBuffer.append("%");
				} else {
					if (autoPlay2) {
						textBuffer.append("--%");
					} else {
						textBuffer.append("99%");
					}
				}
				drawText(graphics, textBuffer.toString(), 133, rowTop + 6, 2, 4, 0);
				// The 12-pixel badge cell sits 4 pixels left of the widest percentage text.
				int iconX = 136 - percentWidth - 4 - 12;
				int iconY = rowTop - 1;
				graphics.setClip(iconX, iconY + 6, 12, 12);
				graphics.setColor(0);
				graphics.fillRect(iconX, iconY + 6, 12, 12);
				byte badge = unitStats[0 + player * 13 + 4];
				if (row < 11 && cellValues[row] < 11 && GameState.homeTeam.units[row].rank > 0) {
					// rankIcons is a vertical strip of 12-pixel cells, and the clip shows one
					// cell. Ranks use cells from 3 upward, e.g. rank 2 is drawn 60 pixels up.
					// Other badges use cell badge.
					graphics.drawImage(bannerImage, iconX, (iconY + 6) - 12 * (GameState.homeTeam.units[row].rank + 3), 20);
				} else {
					if (badge >= 0) {
						graphics.drawImage(bannerImage, iconX, (iconY + 6) - 12 * badge, 20);
					}
				}
				iconY++;
				graphics.setClip(0, 0, 240, 307);
				graphics.setColor(0);
				graphics.drawLine(4, iconY + 18, 136, iconY + 18); //horizontal
				graphics.setColor(0);
				graphics.setClip(0, 0, 240, 307);
				graphics.drawLine(19, 65, 19, 262); //vertical
				int lineX = 136 - percentWidth - 6 - 12;
				graphics.drawLine(lineX + 1, 65, lineX + 1, 262); //vertical
				lineX = 136 - percentWidth - 4;
				graphics.drawLine(lineX, 65, lineX, 262); //vertical
			}
			rowTop += 18;
		}
		if (redrawNeeded) {
			drawBeveledBox(143, 61, 91, 130, 4, 0xffffff, false);
			drawSimpleButton(143, 61, 91, 130, 4, 0x88C376);
			drawBeveledBox(143, 200, 91, 70, 4, 0xffffff, false);
			drawSimpleButton(143, 200, 91, 70, 4, 0x88C376);
		}
		setPanel(134, 218, 118, 76);
		drawBanner(157, 205, 69, 65, 10, 0x5A7936, 0x708B42, 2);
		for (int j3 = 0; j3 < 11; j3++) {
			Unit unit;
			int position = (unit = GameState.teams[0].units[j3]).role;
			projectPoint(-(-16 + (unit.gridX + 16) / 2 << 5), unit.gridY << 5);
			if (GameState.homeTeam.units[j3].status == 0) {
				drawPlayerFigure(cursorX - 3, cursorY - 22, position,
						j3 == focusSlot && !paused2);
			}
		}

		Actor.ui.sprite.drawFrame(graphics, 43, 0, 141, 79, 0, 0);

		drawArrowPair(191, 63, 38, 1, 0);
		drawText(graphics, textTable[133 + focusIndex], 190, 65, 2, 2, 0);

		int selected = cellValues[focusSlot] & 0x1f;
		int statBase = selected * 13;
		if (redrawNeeded) {
			if (focusIndex == 0) {
				for (int i7 = 0; i7 < 6; i7++) {
					drawText(graphics, textTable[126 + i7], 145, 96 + i7 * 15, 2, 1, 0);
					int statOffset = 0;
					if (i7 == 0) {
						statOffset += 2;
					} else if (i7 == 1) {
						statOffset += 3;
					} else if (i7 == 2) {
						statOffset += 0;
					} else if (i7 == 3) {
						statOffset++;
					} else if (i7 == 4) {
						statOffset += 10;
					} else {
						statOffset += 11;
					}
					// Stats are stored inverted on a 0..9 scale. A stored 2 with bonus 5 shows (9
					// - 2) * 10 + 5 = 75. The six rows read bytes 2, 3, 0, 1, 10 and 11.
					int value = (9 - unitStats[statBase + statOffset]) * 10 + scoreTable[i7];
					drawText(graphics, "" + value, 234, 96 + i7 * 15, 2, 4, 0);
				}
			} else if (focusIndex == 1) {
				int line = 0;
				for (int l7 = 0; l7 < 8; l7++) {
					// Byte 6 is a bit set, and each set bit b lists strings[186 + b].
					if ((unitStats[statBase + 6] & (1 << l7)) == 0) {
						continue;
					}
					drawText(graphics, textTable[186 + l7], 145, 86 + line++ * 10, 2, 1, 0);
				}
			} else if (focusIndex == 2) {
				drawText(graphics, textTable[405], 145, 87, 1, 1, 0);
				String positions = "";
				for (int j8 = 0; j8 < 4; j8++) {
					if ((0x7 & unitStats[0 + selected * 13 + 7]) == 0 && j8 == 0) {
						positions = positions + ' ' + textTable[181];
					} else if ((unitStats[0 + selected * 13 + 7] & (1 << j8 - 1)) != 0) {
						if (positions != textTable[405]) {
							positions = positions + ' ';
						}
						positions = positions + textTable[181 + j8];
					}
				}
				drawText(graphics, positions, 234, 87, 2, 4, 0);

				int selectedBase = 0 + selected * 13;

				drawStatChart(difficulty, 193, 138, 22, focusSlot == 0 || focusSlot == 11);
				drawShape(193, 138, 5, unitStats, selectedBase, 1, 0xffffff);

				if (selectedIndex != -1) {
					int pickedBase = 0 + (31 & cellValues[selectedIndex]) * 13;
					int samePlayer = focusSlot == selectedIndex ? 1 : 0;
					drawColoredShape(193, 138, 5, unitStats, pickedBase, 2, 0xffffff, 0x00BFF3);
					if (samePlayer == 0) {
						drawMergedShape(193, 138, 5, unitStats, unitStats, pickedBase, selectedBase);
					}
				}
			}

		}
		Object obj = null;
	}

	private static void rollBonuses() {
		for (int k = 0; k < 6; k++) {
			int bonus;
			// Redraws until the roll is non-zero, so a bonus is never 0.
			for (bonus = randomRange(0, 9); bonus == 0; bonus = randomRange(0, 9)) {
			}
			scoreTable[k] = bonus;
		}
	}

	public static void moveCard(int team, int from, int to) {
		// Each team owns 208 bytes of playerStats, 16 players of 13 bytes each.
		int fromBase = team * 208 + from * 13;
		int toBase = team * 208 + to * 13;
		// Only a starter can be the source. A bench source changes nothing.
		if (from >= 11) {
			return;
		}
		Unit unit = GameState.teams[team].units[from];
		// Starters swap their units. With a bench target, the 13-byte record, the name and the
		// squadOrder entries are exchanged instead.
		if (to < 11) {
			GameState.swapUnits(unit, GameState.teams[team].units[to]);
		} else {
			for (int k4 = 0; k4 < 13; k4++) {
				byte tmp = unitStats[fromBase + k4];
				unitStats[fromBase + k4] = unitStats[toBase + k4];
				unitStats[toBase + k4] = tmp;
			}

			String s = cardNames[team][from];
			cardNames[team][from] = cardNames[team][to];
			cardNames[team][to] = s;

			byte fromOrder = -1;
			byte toOrder = -1;
			if (mode != 2 || autoPlay2) {
				for (byte k = 0; k < 16; k++) {
					if (cellMarks[team * 16 + k] == from) {
						fromOrder = k;
					}
					if (cellMarks[team * 16 + k] == to) {
						toOrder = k;
					}
				}

				byte order = cellMarks[team * 16 + fromOrder];
				cellMarks[team * 16 + fromOrder] = cellMarks[team * 16 + toOrder];
				cellMarks[team * 16 + toOrder] = order;
			}
			// A player brought on starts without a rank.
			unit.rank = 0;

			unit.assign(battleMode);
		}
		// Marking the previous round before refresh makes refresh treat the unit as due for this
		// round.
		unit.lastRound = battleMode - 1;
		unit.refresh(battleMode);
	}

	public static void moveSlot(int team, int first, int second) {
		if (first == second || (first >= 11 && second >= 11)) {
			return;
		}
		// Ordering the pair puts any bench slot in second, which the checks below rely on.
		if (first > second) {
			int tmp = first;
			first = second;
			second = tmp;
		}

		int base = 16 * team;
		// A bench swap needs a substitution left, a bench entry below 32 (compactSlots marks spent
		// bench slots with 43 + i), and a starter whose status is 0.
		if (second >= 11 && (costTable[team] == 0 || cellValues[base + second] >= 32 || GameState.teams[team].units[first].status != 0)) {
			return;
		}

		// After the swap above, first < second, and with slot numbers under 22 this refuses any
		// pair where exactly one slot is 0 or 11. So slots 0 and 11 only trade with each other:
		// (0, 11) passes, while (0, 5) and (3, 11) return.
		if (first * second % 11 == 0 && (first + 11) * (second + 11) % 121 != 0) {
			return;
		}

		if (team == 1 || autoPlay2) {
			if (team != 1 && second < 11) {
				byte firstSlot = cellValues[first];
				byte secondSlot = cellValues[second];
				moveCard(0, first, second);
				if (firstSlot >= 11) {
					cellValues[firstSlot] = (byte) second;
					cellValues[second] = firstSlot;
					cellValues[first] = secondSlot >= 11 ? secondSlot : (byte) first;
				}
				if (secondSlot >= 11) {
					cellValues[secondSlot] = (byte) first;
					cellValues[first] = secondSlot;
					cellValues[second] = firstSlot >= 11 ? firstSlot : (byte) second;
				}
				GameState.homeTeam.units[first].reset();
				GameState.homeTeam.units[second].reset();
			} else {
				byte benchUsed = 0;
				// Counts bench entries that already hold a starter or are spent, stopping past 2.
				// A fourth change is then refused while each team starts with 3 substitutions.
				for (int i3 = 0; i3 < 5; i3++) {
					if (cellValues[base + 11 + i3] < 11 || cellValues[base + 11 + i3] >= 32) {
						benchUsed++;
					}
					if (benchUsed > 2) {
						break;
					}
				}

				if (benchUsed > 2 && cellValues[base + first] < 11 && cellValues[base + second] > 10) {
					return;
				}
				byte current;
				// If the first slot already points at a bench player, that pending change is
				// undone before the new swap, unless it points at second itself.
				if ((current = cellValues[base + first]) > 10 && current != second) {
					cellValues[base + first] = cellValues[base + current];
					cellValues[base + current] = current;
				}

				if (current == second || cellValues[base + second] >= 11) {
					byte tmp = cellValues[base + first];
					cellValues[base + first] = cellValues[base + second];
					cellValues[base + second] = tmp;
				} else {
					moveCard(team, cellValues[base + first], cellValues[base + second]);
				}

				lastKey = team;
			}
		} else {
			moveCard(team, first, second);
		}
	}

	public static void compactSlots(int team) {
		// Keep the count from before this pass. The first loop lowers subsLeft, but incoming
		// players must fill the same history positions as their outgoing partners.
		int remaining = costTable[team];
		int base = team * 16;
		for (int i2 = 0; i2 < 5; i2++) {
			// A starter index on the bench means a substitution was made. Per team, subHistory
			// holds incoming players at 0..2 and outgoing ones at 3..5. For example, team 0's
			// first change writes subbedOut[0] and subHistory[3], and the loop below writes
			// subHistory[0].
			if (cellValues[base + 11 + i2] < 11) {
				keyStates[3 * team + 3 - costTable[team]] = cellValues[base + 11 + i2];
				inputBuffer[6 * team + 6 - costTable[team]] = cellValues[base + 11 + i2];
				costTable[team]--;
				cellValues[base + 11 + i2] = (byte) (43 + i2);
			} else if (cellValues[base + 11 + i2] < 32) {
				// Unused bench slots return to their identity value 11 + i. Spent ones keep their
				// mark of 32 or above.
				cellValues[base + 11 + i2] = (byte) (11 + i2);
			}
		}
		for (int i4 = 0; i4 < 11; i4++) {
			if (cellValues[base + i4] > 10) {
				inputBuffer[6 * team + 3 - remaining] = cellValues[base + i4];
				remaining--;
			}
			// Slots are rebuilt as the identity mapping, so pending swaps are cleared once
			// recorded.
			cellValues[base + i4] = (byte) i4;
		}
	}

	private static void drawRowList() {
		graphics.setClip(0, 0, 240, 307);
		drawSimpleButton(6, 53, 223, 153, 4, 0x88C376);
		drawBeveledBox(6, 53, 223, 153, 4, 0xAFFDA2, true);
		String s = "";
		if (layoutMode == 1) {
			int index = 0;
			int stageOffset;
			if (keyCode == 115) {
				stageOffset = variant != 2 || !canContinue ? 4 : 3;
			} else {
				stageOffset = 3;
			}
			s = holdState ? textTable[166 + level - stageOffset] : textTable[165];
		} else {
			s = textTable[26];
		}
		drawLabeledButton(3, 48, s, 1, 0, 2, false);
		fadeTicks = 0;
		// Fixtures are 4 bytes each: two team indices and two scores. Counting stops at the -1
		// marker or at half of fixtureSlots.
		for (; fadeTicks < cellCount >> 1 && currentType[fadeTicks * 4] != -1; fadeTicks++) {
		}
		fadeTarget = boardY;
		for (int i2 = 0; i2 < fadeTicks; i2++) {
			// In the group stage, a group heading starts every second fixture, giving letters A,
			// B, and so on.
			if (i2 % 2 == 0 && !holdState && layoutMode == 1) {
				fadeTarget += 31;
				if (fadeTarget > 76 + fontMetrics[2] && fadeTarget < 190 - fontMetrics[2]) {
					drawText(graphics, textTable[164] + " " + (char) (65 + (i2 >> 1)), 34,
							fadeTarget + 3, 2, 1, 0);
				}
				fadeTarget += 4;
			}
			fadeTarget += 22;
			// Rows outside 88..190 are skipped but still advance rowY, so scrolling stays
			// consistent.
			if (fadeTarget <= 88 || fadeTarget >= 190) {
				continue;
			}
			int homeSide = 0;
			// For two-legged ties, homeSide picks which byte is shown on the left, and the scores
			// swap with it.
			if (variant == 2) {
				if (keyCode == 115) {
					homeSide = canContinue && level >= 3 || level == 1 && !canContinue || level == 2
							|| level == 7 ? 0 : 1;
				} else {
					homeSide = canContinue && level < 6 ? 1 : 0;
				}
			}

			// The selected team's icon blinks, hidden for 5 of every 10 frames.
			if (currentType[i2 * 4 + homeSide] != selected[0] || blinkFrame % 10 < 5) {
				drawAnimFrame(graphics, iconIds[currentType[i2 * 4 + homeSide]],
						34, fadeTarget);
				drawBadgeFrame(graphics, 34, fadeTarget);
			}
			drawText(graphics, names[iconIds[currentType[i2 * 4 + homeSide]]], 60, fadeTarget + 3, 2, 1, 0);
			if (currentType[i2 * 4 + (1 - homeSide)] != selected[0] || blinkFrame % 10 < 5) {
				drawAnimFrame(graphics, iconIds[currentType[i2 * 4 + (1 - homeSide)]], 185, fadeTarget);
				drawBadgeFrame(graphics, 185, fadeTarget);
			}
			drawText(graphics, names[iconIds[currentType[i2 * 4 + (1 - homeSide)]]], 180, fadeTarget + 3, 2, 4, 0);
			if (keyCode == 115) {
				drawText(graphics, "" + currentType[i2 * 4 + 2 + homeSide] + textTable[401] + currentType[i2 * 4 + 3 - homeSide], 121, fadeTarget + 3, 2, 2, 0);
			} else {
				drawText(graphics, textTable[402], 120, fadeTarget + 3, 2, 2, 0);
			}
		}

		boardY--;
		// Each fixture takes 25 pixels, or 37.5 with group headings. The list restarts from 181
		// once it has scrolled past the top.
		if (boardY + fadeTicks * (!holdState && layoutMode == 1 ? 3 : 2) * 25 / 2 < 52) {
			boardY = 181;
		}
	}

	public static void updateStatus() {
		// The newest goal's 6-byte record starts at (goals - 1) * 6. The index is capped at 99.
		int i = GameState.homeTeam.score + GameState.awayTeam.score - 1;
		if (i > 99) {
			i = 99;
		}
		// When bytes 0 and 2 differ, the side comes from byte 2 and strings[383] is appended. Byte
		// 1 is the scorer and byte 3 the minute.
		if (entries[i * 6] != entries[i * 6 + 2]) {
			if (entries[i * 6 + 2] == 0) {
				pendingAction = 0;
				statusText = lookupName(i, pendingAction);
			} else {
				pendingAction = 1;
				statusText = cardNames[1][entries[i * 6 + 1]];
			}
			statusText = statusText + textTable[383];
		} else if (entries[i * 6] == 0) {
			pendingAction = 0;
			statusText = lookupName(i, pendingAction);
		} else {
			pendingAction = 1;
			statusText = cardNames[1][entries[i * 6 + 1]];
		}
		statusText = statusText + " " + entries[i * 6 + 3] + "'";
	}

	private static String lookupName(int event, int side) {
		for (int i1 = 0; i1 < 16; i1++) {
			// The scorer is matched against byte 8 of each player record. Only the player's side
			// gets a name; the other side gets defaultScorer, and no match gives "".
			if (entries[event * 6 + 1] != unitStats[0 + i1 * 13 + 8]) {
				continue;
			}
			if (side != GameState.homeTeam.id) {
				return currentMessage;
			}
			return cardNames[side][i1] + " ";
		}
		return "";
	}

	private static void drawHighlight(int left, int top, int state) {
		// The clip limits the image to one highlight-sized cell.
		graphics.setClip(left, top, clipWidth, clipHeight);
		if (state == 1) {
			graphics.drawImage(frameImage2, left, top, 0);
		} else {
			graphics.drawImage(panelImage, left, top, 0);
		}
	}

	private static void drawBackground(boolean skipWorld, boolean withOverlay) {
		graphics.setClip(0, 0, 240, 307);
		if (!skipWorld && autoPlay2 && !isTutorial) {
			redrawViewport(cameraX, cameraY);
			drawActors();
		}
		if (withOverlay && bgImage != null) {
			graphics.setClip(0, 0, 240, 307);
			// The overlay is drawn on every second pixel row.
			for (int lineY = 0; lineY < 307; lineY += 2) {
				graphics.drawImage(bgImage, 0, lineY, 0);
			}

		}
	}

	private static void drawHeader(String header, boolean left, boolean right) {
		drawFooter(0, 0);
		prepareHeader();

		header = header.trim();
		measureText(header, 0);
		drawText(graphics, header, 5, 5, 0, 1, 0);

		int offset = 0;
		if (keyCode == 3 || keyCode == 124 && autoPlay2) {
			offset = 3;
		}

		if (left) {
			Actor.ui.sprite.drawFrame(graphics, 8 + offset, 0, 0, 284, 0, 0);
		}
		if (right) {
			Actor.ui.sprite.drawFrame(graphics, 7 + offset, 0, 0, 284, 0, 0);
		}
	}

	private static void drawFooter(int left, int top) {
		int view = 0;
		if (keyCode == 3 || keyCode == 124 && autoPlay2) {
			view = 1;
		} else if (keyCode == 121 && autoPlay2) {
			view = 1;
		}
		Actor.ui.setAnimation(view, false);
		Actor.ui.sprite.drawFrame(graphics, left, top, false, false, Actor.ui.frame, 0);
	}

	private static void drawTicker() {
		graphics.setClip(0, 0, 240, 307);
		graphics.setColor(0);
		graphics.fillRect(0, 27, 240, 17);
		graphics.setColor(mode == 4 ? 0xAFFDA2 : 0x172056);
		graphics.fillRect(0, 28, 240, 15);
		graphics.setClip(0, 28, 240, 15);
		animTicks = drawText(graphics, cachedName, animPhase, 35, 2, 17, 0);
		animPhase = animPhase - 3;
		// The ticker restarts at the right edge once the whole text has left the screen.
		// scrollWrapped reports a completed pass.
		if (animPhase + animTicks < 0) {
			animPhase = 240;
			landed = true;
		}
		graphics.setClip(0, 0, 240, 307);
	}

	private static void drawBanner(String banner, int x, int y, int w, int h, int c) {
		graphics.setClip(0, 0, 240, 307);
		bossHealth = x;
		bossPhase = x + w - 2;
		graphics.setColor(c);
		graphics.fillRect(x, y, w, h);
		animTicks = drawText(graphics, banner, comboCount, y + h / 2, 2, 17, 0);
		comboCount = comboCount - 3;
		// The banner restarts at its right edge once the text has scrolled past its left edge.
		if (comboCount + animTicks < x) {
			comboCount = bossPhase;
			landed = true;
		}
	}

	private static int drawText(String text, int x, int y, int scroll, int height, int style, int delay, int px) {
		return drawTextLines(text, x, y, scroll, style, delay, px, false, false);
	}
}
