import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameCanvas extends Canvas implements Runnable {

	public static long lastFrameTime = 0L;
	public static int mode = 1;
	public static int menuState = 0;
	public static boolean running = true;
	private static Graphics g;
	public static boolean loaded;
	public static String strings[];
	public static byte rawData[][];
	public static int tables[][];
	public static int screen;
	private static Image iconShapes;
	private static Image titleImage;
	private static Image overlayImage;
	private static Image buttonShapes2;
	private static Image buttonShapes;
	private static Image rankIcons;
	private static Image helpIcon;
	private static Image fireIcon;
	private static Image infoIcon;
	public static boolean dragging = false;
	public static int pickedRow = -1;
	public static int listTop;
	private static StringBuffer textBuffer = new StringBuffer();
	private static int infoTab;
	public static int statBonus[] = new int[6];
	public static int changedTeam = -1;
	public static byte lineup[];
	public static byte subHistory[];
	public static byte subsLeft[] = { 3, 3 };
	public static byte subbedOut[] = new byte[6];
	public static byte squadOrder[];
	private static int rowCount = 0;
	private static int scrollY = 0;
	private static int rowY = 0;
	private static boolean knockout = false;
	public static String scorerText;
	public static int scorerSide = -1;
	private static int highlightWidth;
	private static int highlightHeight;
	private static int tickerX = 0;
	private static int scrollTextWidth = 0;
	private static String tickerText;
	public static int textLeft;
	public static int textRight;
	private static int bannerX = 0;
	private static boolean firstFrame = true;
	public static int animFrame = 0;
	public static int x;
	public static byte weight = 0;
	public static int cursorX = 0;
	public static int cursorY = 0;
	public static int elapsed = 0;
	private static int frameCount;
	private static int selectedRow;
	private static int selectedTeams[] = new int[2];
	public static boolean inMatch = false;
	public static boolean overlayShown = false;
	private static boolean needRedraw = true;
	public static int currentRound;
	private static boolean scrollWrapped;
	public static int cameraX;
	public static int cameraY;
	public static short workBuffer[] = new short[1400];
	public static Image images[];
	public static String defaultScorer = null;
	public static int originX;
	public static int originY;
	public static byte fontMetrics[];
	public static int scrollOffset;
	private static byte goalEvents[];
	private static String teamNames[];
	public static String titles[];
	public static String playerNames[][];
	public static byte playerStats[];
	private static byte teamIds[];
	private static int stageIndex;
	private static byte fixtures[];
	private static int fixtureSlots;
	private static int competitionType;
	private static int tieFormat;
	private static boolean secondLeg;

	private static void drawMessage(String s) {
		g.setClip(0, 0, 240, 307);
		if (screen != 113) {
			drawFrame(6, 79, 226, 153, 4, 0x88C376);
			drawBeveledBox(6, 79, 226, 153, 4, 0xAFFDA2, true);
		}
		g.setClip(6, 89, 226, 131);
		g.setColor(0xffffff);
		int lines = drawWrappedText(s, screen != 121 ? 120 : 24, scrollY, 10, screen != 121 ? 2 : 1, 0, -1, false, true);
		scrollY -= 2;
		// restart the scroll once the text has left the box
		if (scrollY + lines * 10 < 73) {
			scrollY = 236;
		}
	}

	private static void drawBoard() {
		if (needRedraw) {
			drawBeveledBox(6, 35, 124, 13, 2, 0xffffff, false);
			drawFrame(6, 35, 124, 13, 2, 0x88C376);
			if (iconShapes != null) {
				drawTeamIcon(g, competitionType == 0 ? selectedTeams[0] : (int) teamIds[selectedTeams[0]], 9, 37);
				drawSlotOutline(g, 9, 37);
			} else {
				drawIconAt(0, 9, 37);
			}
			drawTextLine(g, titles[0], 41, 39, 1, 1, 0);
		}
		int rowIndex = 0;
		int rowTop = 64;
		if (needRedraw) {
			drawBeveledBox(2, 58, 132, 219, 4, 0xffffff, false);
			drawFrame(2, 58, 132, 219, 4, 0x88C376);
		}
		int rowColor;
		int percentWidth = textWidth("99%", 2);
		for (int row = listTop; row < listTop + 11; row++) {
			// The low 5 bits of a lineup entry index the player.
			int player = 0x1f & lineup[row];
			boolean scrollName = false;
			if (row == selectedRow && (!dragging || inMatch) && textWidth(playerNames[0][player], 2) > 45) {
				scrollName = true;
			}
			if (scrollName || needRedraw) {
				g.setClip(0, 0, 240, 307);
				if (row > 10) {
					g.setColor(0xA5A5A7);
					g.fillRect(4, rowTop + 1, 132, 17);
				} else if (GameState.player.units[row].status == 1) {
					g.setColor(0x737373);
					g.fillRect(4, rowTop, 132, 17);
				}
				if (screen == 51) {
					rowColor = 0;
					if (row == pickedRow) {
						rowColor = 0x187B05;
					} else if (row == selectedRow && (!dragging || inMatch)) {
						rowColor = 0xB3FBA8;
					}
					if (rowColor != 0) {
						g.setColor(rowColor);
						g.fillRect(4, rowTop + 1, 133, 17);
					}
				}
				int positionText = 0;
				if (row >= 11) {
					for (int i2 = 0; i2 < 4; i2++) {
						// Byte 7 holds position bits. If its low 3 bits are zero the row shows
						// strings[181], otherwise the first set bit b shows strings[182 + b].
						if ((0x7 & playerStats[0 + row * 13 + 7]) == 0 && i2 == 0) {
							positionText = 181;
							break;
						}
						if ((playerStats[0 + row * 13 + 7] & (1 << i2 - 1)) != 0) {
							positionText = 181 + i2;
							break;
						}
					}

				} else {
					positionText = 181 + GameState.teams[0].units[row].position;
				}
				drawTextLine(g, strings[positionText], 5, rowTop + 6, 2, 1, 0);
				textLeft = 18;
				textRight = 64;
				drawTextLine(g, playerNames[0][player], 24, rowTop + 6, 2, 1, 0);
				textBuffer.delete(0, textBuffer.length());

				if (row < 11) {
					// remaining fitness shown as a percentage
					int percent = 99 - (lineup[row] > 10 ? 0 : scaleValue(GameState.player.units[row].fatigue, 0, 99) >> 1);
					// A leading zero keeps the column two digits wide.
					if (percent < 10) {
						textBuffer.append('0');
					}
					textBuffer.append(percent);
					textBuffer.append("%");
				} else {
					if (inMatch) {
						textBuffer.append("--%");
					} else {
						textBuffer.append("99%");
					}
				}
				drawTextLine(g, textBuffer.toString(), 133, rowTop + 6, 2, 4, 0);
				// The 12-pixel badge cell sits 4 pixels left of the widest percentage text.
				int iconX = 136 - percentWidth - 4 - 12;
				int iconY = rowTop - 1;
				g.setClip(iconX, iconY + 6, 12, 12);
				g.setColor(0);
				g.fillRect(iconX, iconY + 6, 12, 12);
				byte badge = playerStats[0 + player * 13 + 4];
				if (row < 11 && lineup[row] < 11 && GameState.player.units[row].rank > 0) {
					// rankIcons is a vertical strip of 12-pixel cells, and the clip shows one
					// cell. Ranks use cells from 3 upward, e.g. rank 2 is drawn 60 pixels up.
					// Other badges use cell badge.
					g.drawImage(rankIcons, iconX, (iconY + 6) - 12 * (GameState.player.units[row].rank + 3), 20);
				} else {
					if (badge >= 0) {
						g.drawImage(rankIcons, iconX, (iconY + 6) - 12 * badge, 20);
					}
				}
				iconY++;
				g.setClip(0, 0, 240, 307);
				g.setColor(0);
				g.drawLine(4, iconY + 18, 136, iconY + 18); //horizontal
				g.setColor(0);
				g.setClip(0, 0, 240, 307);
				g.drawLine(19, 65, 19, 262); //vertical
				int lineX = 136 - percentWidth - 6 - 12;
				g.drawLine(lineX + 1, 65, lineX + 1, 262); //vertical
				lineX = 136 - percentWidth - 4;
				g.drawLine(lineX, 65, lineX, 262); //vertical
			}
			rowTop += 18;
		}
		if (needRedraw) {
			drawBeveledBox(143, 61, 91, 130, 4, 0xffffff, false);
			drawFrame(143, 61, 91, 130, 4, 0x88C376);
			drawBeveledBox(143, 200, 91, 70, 4, 0xffffff, false);
			drawFrame(143, 200, 91, 70, 4, 0x88C376);
		}
		setPanel(134, 218, 118, 76);
		drawGradientPanel(157, 205, 69, 65, 10, 0x5A7936, 0x708B42, 2);
		for (int j3 = 0; j3 < 11; j3++) {
			Unit unit;
			int position = (unit = GameState.teams[0].units[j3]).position;
			projectPoint(-(-16 + (unit.gridX + 16) / 2 << 5), unit.gridY << 5);
			if (GameState.player.units[j3].status == 0) {
				drawPlayerMarker(cursorX - 3, cursorY - 22, position,
						j3 == selectedRow && !dragging);
			}
		}

		Main.scene.spriteBank.drawTileBlock(g, 43, 0, 141, 79, 0, 0);

		drawCharacterAnim(191, 63, 38, 1, 0);
		drawTextLine(g, strings[133 + infoTab], 190, 65, 2, 2, 0);

		int selected = lineup[selectedRow] & 0x1f;
		int statBase = selected * 13;
		if (needRedraw) {
			if (infoTab == 0) {
				for (int i7 = 0; i7 < 6; i7++) {
					drawTextLine(g, strings[126 + i7], 145, 96 + i7 * 15, 2, 1, 0);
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
					int value = (9 - playerStats[statBase + statOffset]) * 10 + statBonus[i7];
					drawTextLine(g, "" + value, 234, 96 + i7 * 15, 2, 4, 0);
				}
			} else if (infoTab == 1) {
				int line = 0;
				for (int l7 = 0; l7 < 8; l7++) {
					// Byte 6 is a bit set, and each set bit b lists strings[186 + b].
					if ((playerStats[statBase + 6] & (1 << l7)) == 0) {
						continue;
					}
					drawTextLine(g, strings[186 + l7], 145, 86 + line++ * 10, 2, 1, 0);
				}
			} else if (infoTab == 2) {
				drawTextLine(g, strings[405], 145, 87, 1, 1, 0);
				String positions = "";
				for (int j8 = 0; j8 < 4; j8++) {
					if ((0x7 & playerStats[0 + selected * 13 + 7]) == 0 && j8 == 0) {
						positions = positions + ' ' + strings[181];
					} else if ((playerStats[0 + selected * 13 + 7] & (1 << j8 - 1)) != 0) {
						if (positions != strings[405]) {
							positions = positions + ' ';
						}
						positions = positions + strings[181 + j8];
					}
				}
				drawTextLine(g, positions, 234, 87, 2, 4, 0);

				int selectedBase = 0 + selected * 13;

				drawStatChart(weight, 193, 138, 22, selectedRow == 0 || selectedRow == 11);
				drawShape(193, 138, 5, playerStats, selectedBase, 1, 0xffffff);

				if (pickedRow != -1) {
					int pickedBase = 0 + (31 & lineup[pickedRow]) * 13;
					int samePlayer = selectedRow == pickedRow ? 1 : 0;
					drawColoredShape(193, 138, 5, playerStats, pickedBase, 2, 0xffffff, 0x00BFF3);
					if (samePlayer == 0) {
						drawMergedShape(193, 138, 5, playerStats, playerStats, pickedBase, selectedBase);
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
			statBonus[k] = bonus;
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
				byte tmp = playerStats[fromBase + k4];
				playerStats[fromBase + k4] = playerStats[toBase + k4];
				playerStats[toBase + k4] = tmp;
			}

			String s = playerNames[team][from];
			playerNames[team][from] = playerNames[team][to];
			playerNames[team][to] = s;

			byte fromOrder = -1;
			byte toOrder = -1;
			if (mode != 2 || inMatch) {
				for (byte k = 0; k < 16; k++) {
					if (squadOrder[team * 16 + k] == from) {
						fromOrder = k;
					}
					if (squadOrder[team * 16 + k] == to) {
						toOrder = k;
					}
				}

				byte order = squadOrder[team * 16 + fromOrder];
				squadOrder[team * 16 + fromOrder] = squadOrder[team * 16 + toOrder];
				squadOrder[team * 16 + toOrder] = order;
			}
			// A player brought on starts without a rank.
			unit.rank = 0;

			unit.assign(currentRound);
		}
		// Marking the previous round before refresh makes refresh treat the unit as due for this
		// round.
		unit.lastRound = currentRound - 1;
		unit.refresh(currentRound);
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
		if (second >= 11 && (subsLeft[team] == 0 || lineup[base + second] >= 32 || GameState.teams[team].units[first].status != 0)) {
			return;
		}

		// After the swap above, first < second, and with slot numbers under 22 this refuses any
		// pair where exactly one slot is 0 or 11. So slots 0 and 11 only trade with each other:
		// (0, 11) passes, while (0, 5) and (3, 11) return.
		if (first * second % 11 == 0 && (first + 11) * (second + 11) % 121 != 0) {
			return;
		}

		if (team == 1 || inMatch) {
			if (team != 1 && second < 11) {
				byte firstSlot = lineup[first];
				byte secondSlot = lineup[second];
				moveCard(0, first, second);
				if (firstSlot >= 11) {
					lineup[firstSlot] = (byte) second;
					lineup[second] = firstSlot;
					lineup[first] = secondSlot >= 11 ? secondSlot : (byte) first;
				}
				if (secondSlot >= 11) {
					lineup[secondSlot] = (byte) first;
					lineup[first] = secondSlot;
					lineup[second] = firstSlot >= 11 ? firstSlot : (byte) second;
				}
				GameState.player.units[first].reset();
				GameState.player.units[second].reset();
			} else {
				byte benchUsed = 0;
				// Counts bench entries that already hold a starter or are spent, stopping past 2.
				// A fourth change is then refused while each team starts with 3 substitutions.
				for (int i3 = 0; i3 < 5; i3++) {
					if (lineup[base + 11 + i3] < 11 || lineup[base + 11 + i3] >= 32) {
						benchUsed++;
					}
					if (benchUsed > 2) {
						break;
					}
				}

				if (benchUsed > 2 && lineup[base + first] < 11 && lineup[base + second] > 10) {
					return;
				}
				byte current;
				// If the first slot already points at a bench player, that pending change is
				// undone before the new swap, unless it points at second itself.
				if ((current = lineup[base + first]) > 10 && current != second) {
					lineup[base + first] = lineup[base + current];
					lineup[base + current] = current;
				}

				if (current == second || lineup[base + second] >= 11) {
					byte tmp = lineup[base + first];
					lineup[base + first] = lineup[base + second];
					lineup[base + second] = tmp;
				} else {
					moveCard(team, lineup[base + first], lineup[base + second]);
				}

				changedTeam = team;
			}
		} else {
			moveCard(team, first, second);
		}
	}

	public static void compactSlots(int team) {
		// Keep the count from before this pass. The first loop lowers subsLeft, but incoming
		// players must fill the same history positions as their outgoing partners.
		int remaining = subsLeft[team];
		int base = team * 16;
		for (int i2 = 0; i2 < 5; i2++) {
			// A starter index on the bench means a substitution was made. Per team, subHistory
			// holds incoming players at 0..2 and outgoing ones at 3..5. For example, team 0's
			// first change writes subbedOut[0] and subHistory[3], and the loop below writes
			// subHistory[0].
			if (lineup[base + 11 + i2] < 11) {
				subbedOut[3 * team + 3 - subsLeft[team]] = lineup[base + 11 + i2];
				subHistory[6 * team + 6 - subsLeft[team]] = lineup[base + 11 + i2];
				subsLeft[team]--;
				lineup[base + 11 + i2] = (byte) (43 + i2);
			} else if (lineup[base + 11 + i2] < 32) {
				// Unused bench slots return to their identity value 11 + i. Spent ones keep their
				// mark of 32 or above.
				lineup[base + 11 + i2] = (byte) (11 + i2);
			}
		}
		for (int i4 = 0; i4 < 11; i4++) {
			if (lineup[base + i4] > 10) {
				subHistory[6 * team + 3 - remaining] = lineup[base + i4];
				remaining--;
			}
			// Slots are rebuilt as the identity mapping, so pending swaps are cleared once
			// recorded.
			lineup[base + i4] = (byte) i4;
		}
	}

	private static void drawRowList() {
		g.setClip(0, 0, 240, 307);
		drawFrame(6, 53, 223, 153, 4, 0x88C376);
		drawBeveledBox(6, 53, 223, 153, 4, 0xAFFDA2, true);
		String s = "";
		if (competitionType == 1) {
			int index = 0;
			int stageOffset;
			if (screen == 115) {
				stageOffset = tieFormat != 2 || !secondLeg ? 4 : 3;
			} else {
				stageOffset = 3;
			}
			s = knockout ? strings[166 + stageIndex - stageOffset] : strings[165];
		} else {
			s = strings[26];
		}
		drawLabel(3, 48, s, 1, 0, 2, false);
		rowCount = 0;
		// Fixtures are 4 bytes each: two team indices and two scores. Counting stops at the -1
		// marker or at half of fixtureSlots.
		for (; rowCount < fixtureSlots >> 1 && fixtures[rowCount * 4] != -1; rowCount++) {
		}
		rowY = scrollY;
		for (int i2 = 0; i2 < rowCount; i2++) {
			// In the group stage, a group heading starts every second fixture, giving letters A,
			// B, and so on.
			if (i2 % 2 == 0 && !knockout && competitionType == 1) {
				rowY += 31;
				if (rowY > 76 + fontMetrics[2] && rowY < 190 - fontMetrics[2]) {
					drawTextLine(g, strings[164] + " " + (char) (65 + (i2 >> 1)), 34,
							rowY + 3, 2, 1, 0);
				}
				rowY += 4;
			}
			rowY += 22;
			// Rows outside 88..190 are skipped but still advance rowY, so scrolling stays
			// consistent.
			if (rowY <= 88 || rowY >= 190) {
				continue;
			}
			int homeSide = 0;
			// For two-legged ties, homeSide picks which byte is shown on the left, and the scores
			// swap with it.
			if (tieFormat == 2) {
				if (screen == 115) {
					homeSide = secondLeg && stageIndex >= 3 || stageIndex == 1 && !secondLeg || stageIndex == 2
							|| stageIndex == 7 ? 0 : 1;
				} else {
					homeSide = secondLeg && stageIndex < 6 ? 1 : 0;
				}
			}

			// The selected team's icon blinks, hidden for 5 of every 10 frames.
			if (fixtures[i2 * 4 + homeSide] != selectedTeams[0] || frameCount % 10 < 5) {
				drawTeamIcon(g, teamIds[fixtures[i2 * 4 + homeSide]],
						34, rowY);
				drawSlotOutline(g, 34, rowY);
			}
			drawTextLine(g, teamNames[teamIds[fixtures[i2 * 4 + homeSide]]], 60, rowY + 3, 2, 1, 0);
			if (fixtures[i2 * 4 + (1 - homeSide)] != selectedTeams[0] || frameCount % 10 < 5) {
				drawTeamIcon(g, teamIds[fixtures[i2 * 4 + (1 - homeSide)]], 185, rowY);
				drawSlotOutline(g, 185, rowY);
			}
			drawTextLine(g, teamNames[teamIds[fixtures[i2 * 4 + (1 - homeSide)]]], 180, rowY + 3, 2, 4, 0);
			if (screen == 115) {
				drawTextLine(g, "" + fixtures[i2 * 4 + 2 + homeSide] + strings[401] + fixtures[i2 * 4 + 3 - homeSide], 121, rowY + 3, 2, 2, 0);
			} else {
				drawTextLine(g, strings[402], 120, rowY + 3, 2, 2, 0);
			}
		}

		scrollY--;
		// Each fixture takes 25 pixels, or 37.5 with group headings. The list restarts from 181
		// once it has scrolled past the top.
		if (scrollY + rowCount * (!knockout && competitionType == 1 ? 3 : 2) * 25 / 2 < 52) {
			scrollY = 181;
		}
	}

	public static void updateStatus() {
		// The newest goal's 6-byte record starts at (goals - 1) * 6. The index is capped at 99.
		int i = GameState.player.goals + GameState.opponent.goals - 1;
		if (i > 99) {
			i = 99;
		}
		// When bytes 0 and 2 differ, the side comes from byte 2 and strings[383] is appended. Byte
		// 1 is the scorer and byte 3 the minute.
		if (goalEvents[i * 6] != goalEvents[i * 6 + 2]) {
			if (goalEvents[i * 6 + 2] == 0) {
				scorerSide = 0;
				scorerText = lookupName(i, scorerSide);
			} else {
				scorerSide = 1;
				scorerText = playerNames[1][goalEvents[i * 6 + 1]];
			}
			scorerText = scorerText + strings[383];
		} else if (goalEvents[i * 6] == 0) {
			scorerSide = 0;
			scorerText = lookupName(i, scorerSide);
		} else {
			scorerSide = 1;
			scorerText = playerNames[1][goalEvents[i * 6 + 1]];
		}
		scorerText = scorerText + " " + goalEvents[i * 6 + 3] + "'";
	}

	private static String lookupName(int event, int side) {
		for (int i1 = 0; i1 < 16; i1++) {
			// The scorer is matched against byte 8 of each player record. Only the player's side
			// gets a name; the other side gets defaultScorer, and no match gives "".
			if (goalEvents[event * 6 + 1] != playerStats[0 + i1 * 13 + 8]) {
				continue;
			}
			if (side != GameState.player.side) {
				return defaultScorer;
			}
			return playerNames[side][i1] + " ";
		}
		return "";
	}

	private static void drawHighlight(int left, int top, int state) {
		// The clip limits the image to one highlight-sized cell.
		g.setClip(left, top, highlightWidth, highlightHeight);
		if (state == 1) {
			g.drawImage(buttonShapes2, left, top, 0);
		} else {
			g.drawImage(buttonShapes, left, top, 0);
		}
	}

	private static void drawBackground(boolean skipWorld, boolean withOverlay) {
		g.setClip(0, 0, 240, 307);
		if (!skipWorld && inMatch && !overlayShown) {
			scrollCamera(cameraX, cameraY);
			renderWorld();
		}
		if (withOverlay && overlayImage != null) {
			g.setClip(0, 0, 240, 307);
			// The overlay is drawn on every second pixel row.
			for (int lineY = 0; lineY < 307; lineY += 2) {
				g.drawImage(overlayImage, 0, lineY, 0);
			}

		}
	}

	private static void drawHeader(String header, boolean left, boolean right) {
		drawFooter(0, 0);
		prepareHeader();

		header = header.trim();
		textWidth(header, 0);
		drawTextLine(g, header, 5, 5, 0, 1, 0);

		int offset = 0;
		if (screen == 3 || screen == 124 && inMatch) {
			offset = 3;
		}

		if (left) {
			Main.scene.spriteBank.drawTileBlock(g, 8 + offset, 0, 0, 284, 0, 0);
		}
		if (right) {
			Main.scene.spriteBank.drawTileBlock(g, 7 + offset, 0, 0, 284, 0, 0);
		}
	}

	private static void drawFooter(int left, int top) {
		int view = 0;
		if (screen == 3 || screen == 124 && inMatch) {
			view = 1;
		} else if (screen == 121 && inMatch) {
			view = 1;
		}
		Main.scene.setView(view, false);
		Main.scene.spriteBank.drawLayer(g, left, top, false, false, Main.scene.cursorOffsetX, 0);
	}

	private static void drawTicker() {
		g.setClip(0, 0, 240, 307);
		g.setColor(0);
		g.fillRect(0, 27, 240, 17);
		g.setColor(mode == 4 ? 0xAFFDA2 : 0x172056);
		g.fillRect(0, 28, 240, 15);
		g.setClip(0, 28, 240, 15);
		scrollTextWidth = drawTextLine(g, tickerText, tickerX, 35, 2, 17, 0);
		tickerX = tickerX - 3;
		// The ticker restarts at the right edge once the whole text has left the screen.
		// scrollWrapped reports a completed pass.
		if (tickerX + scrollTextWidth < 0) {
			tickerX = 240;
			scrollWrapped = true;
		}
		g.setClip(0, 0, 240, 307);
	}

	private static void drawBanner(String banner, int x, int y, int w, int h, int c) {
		g.setClip(0, 0, 240, 307);
		textLeft = x;
		textRight = x + w - 2;
		g.setColor(c);
		g.fillRect(x, y, w, h);
		scrollTextWidth = drawTextLine(g, banner, bannerX, y + h / 2, 2, 17, 0);
		bannerX = bannerX - 3;
		// The banner restarts at its right edge once the text has scrolled past its left edge.
		if (bannerX + scrollTextWidth < x) {
			bannerX = textRight;
			scrollWrapped = true;
		}
	}

	private static int drawText(String text, int x, int y, int scroll, int height, int style, int delay, int px) {
		return drawWrappedText(text, x, y, scroll, style, delay, px, false, false);
	}
}
