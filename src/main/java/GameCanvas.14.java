import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;

public final class  GameCanvas  extends Canvas  implements Runnable {
	public static int frameCounter = 0;
	public static byte[][] animFrames;
	private static int cursorRow2;
	private static int cursorCol3;
	private static int baseRow;
	private static int colTo;
	private static Image arrowImage;
	public static boolean finished;
	private static int focusSlot;
	private static int hazardTicks;
	// [0] is the player's slot, [1] the slot of the current opponent
	private static int[] selected = new int[ 2 ];
	public static Image backBuffer;
	private static byte[][] animData = new byte[ 2][];
	public static Image[] frameImages;
	public static int fpsCounter;
	public static int cameraX2;
	public static int ambientState;
	public static int ambientLevel;
	public static int ambientTarget;
	public static int cellGap;
	public static int holdTicks;
	public static int bonusCount;
	private static Random random;
	public static byte[] pieceValues;
	// per slot: [1] points, [5..6] goal difference as a big-endian short, [7] goals scored
	private static byte[][] cellStats;
	private static byte[] boardCells;
	private static byte[] cellData;
	private static byte[] iconIds;
	private static byte[] flags;
	private static short[][][] levelData2;
	private static short[] bonusTable;
	private static short[] colCosts;
	private static short[] extraCosts;
	private static byte countAll;
	private static byte countBAll;
	private static int level;
	private static int activeCell;
	private static byte[] currentType;
	private static int mapIndex;
	private static byte homeSide;
	private static boolean canMove;
	private static int cellCount;
	private static boolean highlightEnabled;
	private static boolean coopFlag;
	private static int freeSlots;
	private static int menuStep;
	private static int variant;
	private static boolean canContinue;
	public static boolean flip;

	// Plays slot a against slot b and records the result; returns 3, 2 or 1 for a win, draw or loss of slot a
	private static byte playMatch( int a, int b) {
		if ( a == activeCell || b == activeCell) {
			// the player's own match takes the score that was actually played
			currentType[mapIndex*4 ] = (byte)a ;
			currentType[mapIndex*4+1 ] = (byte)b ;
			int i = readShort(cellStats[a ],5 );
			int v = 0;
			if ( a == activeCell ) {
				currentType[mapIndex*4 +2] = (byte)GameState.playerTeam.score ;
				currentType[mapIndex*4 +3 ] = (byte)GameState.opponentTeam.score ;
				v = i+(GameState.playerTeam.score -GameState.opponentTeam.score);
			} else {
				currentType[mapIndex*4 +3 ] = (byte)GameState.playerTeam.score ;
				currentType[mapIndex*4 +2] = (byte)GameState.opponentTeam.score ;
				v = i+(GameState.opponentTeam.score -GameState.playerTeam.score);
			}
			cellStats[a ][5 ] = (byte) ((v& 0xFF00)>>8 );
			cellStats[a ][6 ] = (byte) (v& 0xFF );
			cellStats[a ][7 ] += a==activeCell ? countAll : countBAll;
			i = readShort(cellStats[b],5 );
			if ( a==activeCell ) v = i+(GameState.opponentTeam.score -GameState.playerTeam.score);
			else v = i+(GameState.playerTeam.score -GameState.opponentTeam.score);
			cellStats[b][5 ] = (byte) ((v& 0xFF00)>>8 ) ;
			cellStats[b ][6 ] = (byte) (v& 0xFF ) ;
			cellStats[b][7 ] += a==activeCell ? countBAll : countAll;
			mapIndex++;
			// In this mode from the knockout rounds on, a draw cannot come back: a non-negative
			// goal difference counts as a win (3), a negative one as a loss (1).
			if ( variant==2&&level>=3 && canContinue){
				if (readShort(cellStats[a ],5 ) >=0 ) return 3;
				else return 1 ;
			}
			return (byte)(a==activeCell ? (int) homeSide : 4-homeSide);
		}
		else {
			int[] c = new int[2];
			c [0] = cellStats[a][0];
			c[1] = cellStats[b][0];
			// The stronger side scores about a third of its lead over the average strength, at
			// least 1, then plus a random amount. Example: strengths 40 and 20 give an average of
			// 30 and a base of (40-30)/3 = 3.
			int d = (c[0] + c[1]) / 2;
			int f = c[0] >= c[1] ? 0 : 1;
			int g = c[f] - d;
			g /= 3;
			if ( g == 0) g = 1;
			g = g+ randomRange(-2 ,2);
			if ( g< 0) g = 0;
			int h = randomRange(0,2);
			// From the knockout rounds on, a simulated tie is broken by giving the stronger side
			// one more goal.
			if ( level>2&& h == g) g++;
			int i = readShort(cellStats[a ],5 );
			int v = 0;
			if ( f== 0) v = i+(g -h)  ;
			else v = i+(h -g);
			cellStats[a ][5 ] = (byte) ((v& 0xFF00)>>8 );
			cellStats[a ][6 ] = (byte) (v& 0xFF );

			cellStats[a ][7 ] += f==0 ? g  :h;
			i = readShort(cellStats[b],5 );
			v = 0;
			if ( f==0 ) v = i + (h -g )  ;
			else v = i + (g -h);
			cellStats[b][5 ] = (byte) ((v& 0xFF00)>>8 ) ;
			cellStats[b ][6 ] = (byte) (v& 0xFF ) ;
			cellStats[b][7 ] += f== 0? h : g;
			// This reads the fixture's stored score before lines 122 to 125 overwrite it, so it
			// must stay above them.
			boolean z = (currentType[mapIndex*4 +2 ] + currentType[mapIndex*4+3 ] > (byte)g +(byte)h )^flip;
			currentType[mapIndex*4 ] = (byte)a ;
			currentType[mapIndex*4+1 ] = (byte)b ;
			currentType[mapIndex*4 +2] = (byte)(f==0?g:h) ;
			currentType[mapIndex*4 +3 ] = (byte)(f==0?h:g ) ;
			mapIndex++;
			if ( variant==2&&level>=3 && canContinue){
				// With an equal goal difference, the comparison made at line 121, xored with flip,
				// decides the winner.
				if ((readShort(cellStats[a ],5 ) >0 )||(readShort(cellStats[a ],5 ) ==0 && z))return 3;
				else return 1 ;
			}
			if ( g>h ) return (byte)(f==0?3:1 );
			else if ( g==h )return 2;
			else return (byte)(f==0?1:3);
		}
	}

	private static void playRound() {
		mapIndex = 0;

		for ( int k = 0; k < 64; k++ ) {
			currentType[k] = -1;
		}

		if ( level < 3 ) {
			byte d;

			for ( int i = 0; i < cellCount / 4; i++ ) {
				// Over the three matchdays (levelData 0 to 2) each group of four plays (0,1)(2,3),
				// then (1,3)(0,2), then (0,3)(1,2), so every pair meets once.
				d = playMatch( i * 4, i * 4 + 1 + level );
				// A result of 3, 2 or 1 lands in [2], [3] or [4] (wins, draws, losses) for slot a,
				// and in the mirrored cell for slot b.
				cellStats[ i * 4][5- d ]++;
				cellStats[ i * 4 + 1 + level][1+d]++;
				if (d==3 )cellStats[ i * 4][1 ]+=3;	//add win
				else if (d==2 ) {
					cellStats[ i * 4][1 ]++;
					cellStats[ i * 4+1 +level][1 ]++;
				}
				else {
					cellStats[ i * 4+1 +level][1 ]+=3;	//add win
				}
				d = playMatch( i * 4 + (4 - level) / 2, i * 4 + 3 - level / 2 );
				cellStats[ i * 4 + (4 - level) / 2][5-d]++;
				cellStats[ i * 4 + 3 - level / 2][1+d]++;
				if (d==3 )cellStats[ i * 4+(4-level)/2][1 ]+=3;	//add win
				else if (d==2 ){
					cellStats[ i * 4+(4-level)/2][1 ]++;
					cellStats[ i * 4+3-level/2][1 ]++;
				}
				else {
					cellStats[ i * 4 + 3 - level / 2][1 ]+=3;	//add win
				}
			}
			// Standings are taken after the last matchday, or after the first one in variant 2
			// when canContinue is set.
			if (( level == 2&&variant!=2) ||( level==0&&variant==2&&canContinue)) {
				for ( int i = 0; i < cellCount / 4; i++ ) {
					byte[] scores = new byte[ 4 ];
					short[] number = new short[ 4 ];
					byte[] order = new byte[ 4 ];
					for ( int k = 0; k < 4; k++ ) {
						scores[ k ] = cellStats[ i * 4 + k][1 ];
						number[ k ] = (short)readShort(cellStats[ i * 4 + k],5 );
					}
					for ( int x = 0; x < 4; x++ ) {
						order[ x ] = (byte) x;
					}
					for ( int k = 0; k < 4; k++ ) {
						for ( int l = k + 1; l < 4; l++ ) {
							// This sorts by points, then by goal difference, both descending.
							// Goals scored are not compared.
							if (( scores[ k ] < scores[ l ] )
									|| ( scores[ k ] == scores[ l ]
											&& number[ k ] < number[ l ] )) {
								byte y = scores[ k ];
								scores[ k ] = scores[ l ];
								scores[ l ] = y;
								y = order[ k ];
								order[ k ] = order[ l ];
								order[ l ] = y;
								short z = number[ k ];
								number[ k ] = number[ l ];
								number[ l ] = z;
							}
						}
					}

					// on a full tie with the second place the player's slot moves up
					if ( i * 4 <= activeCell &&  activeCell <= i * 4 + 3 ) {
						if ( order[ 3 ] + i * 4 == activeCell ) {
							if (( scores[ 3 ] == scores[ 1 ] )
									&& ( number[ 3 ] == number[ 1 ] )) {
								byte y = order[ 3 ];
								order[ 3 ] = order[ 1 ];
								order[ 1 ] = y;
							}
						} else if ( order[ 2 ] + i * 4 == activeCell ) {
							if (( scores[ 2 ] == scores[ 1 ] )
									&& ( number[ 2 ] == number[ 1 ] )) {
								byte y = order[ 2 ];
								order[ 2 ] = order[ 1 ];
								order[ 1 ] =  y;
							}
						}
						// canMove ends false when the player's slot finishes in the top two.
						if (( order[ 0 ] + i * 4 == activeCell )
								|| ( order[ 1 ] + i * 4 ==  activeCell )) {
							canMove = false;
						} else {
							canMove = true;
						}
					}
					// The group winner and runner-up go into the half of bracketSlots chosen by
					// menuStep parity.
					boardCells[ ( menuStep % 2 ) * 16 + i * 2 ] = (byte)(order[ 0 ] + i * 4);
					boardCells[ ( menuStep % 2 ) * 16 + i * 2 + 1 ] = (byte)(order[ 1 ] + i * 4);

				}
				// This swaps the runners-up of the first half of the groups with the winners of
				// the second half. With cellCount 32, entry 1 is exchanged with entry 8.
				for ( int i = 0; i < cellCount / 8; i++ ) {
					byte y = boardCells[ ( menuStep % 2 ) * 16 + i * 2 + 1 ];
					boardCells[ ( menuStep % 2 ) * 16 + i * 2 + 1 ] = boardCells[ (menuStep % 2) * 16 + i * 2 + cellCount / 4 ];
					boardCells[ ( menuStep % 2 ) * 16 + i * 2 + cellCount / 4 ] = y;
				}

			}
		} else if ( level < 7 ) {
			canMove = true;
			// The knockout rounds for levelData 3 to 6 hold 8, 4, 2 and then 1 match. Winners are
			// written at the next round's offset.
			for ( int i = 0; i < power( 2, 6 - level ); i++ ) {
				if ( playMatch( boardCells[ cellData[ level - 3 ] + i * 2 ], boardCells[ cellData[ level - 3 ] + i * 2 + 1 ] ) == 3 ) {
					boardCells[ cellData[ level - 2 ] + i ] = boardCells[ cellData[ level - 3 ] + i * 2 ];
					// canMove ends false when the player's slot advances.
					if ( boardCells[ cellData[ level - 3 ] + i * 2 ] == selected[ 0 ] ) canMove = false;
				} else {
					boardCells[ cellData[ level - 2 ] + i ] = boardCells[ cellData[ level - 3 ] + i * 2 + 1 ];
					if ( boardCells[ cellData[ level - 3 ] + i * 2 + 1 ] == selected[ 0 ] ) canMove = false;
				}
			}
		}
		return;
	}

	/**
	 * This builds the same pairings as playRound without playing them, and finds the player's
	 * opponent. flip records which side of the fixture the player is on.
	 */
	private static void buildFixtures() {
		mapIndex = 0;
		for ( int k = 0; k < 64; k++ ) {
			currentType[ k ] = -1;
		}

		if ( level < 3 ) {
			for ( int i = 0; i < ( cellCount >> 2 ); i++ ) {
				currentType[ mapIndex * 4 ] = (byte)(i * 4);
				currentType[ mapIndex * 4 + 1 ] = (byte)(i * 4 + 1 + level);
				mapIndex++;
				currentType[ mapIndex * 4 ] = (byte)(i * 4 + ( 4 - level ) / 2);
				currentType[ mapIndex * 4 + 1 ] = (byte)(i * 4 + 3 - level / 2);
				mapIndex++;
			}

			for ( int k = 0; k < cellCount >> 1; k++ ) {
				if ( currentType[ k << 2 ] == selected[ 0 ] ) {
					selected[ 1 ] = currentType[ ( k << 2 ) + 1 ];
					flip = !canContinue;
					return;
				} else if ( currentType[ ( k << 2 ) + 1 ] == selected[ 0 ] ) {
					selected[ 1 ] = currentType[ k << 2 ];
					flip = canContinue;
					return;
				}
			}
		} else if ( level < 7 ) {
			for ( int i = 0; i < power( 2, 6 - level ); i++ ) {
				currentType[ mapIndex * 4 ] = boardCells[  cellData[ level - 3 ] + i * 2 ];
				currentType[ mapIndex * 4 + 1 ] = boardCells[ cellData[ level - 3 ] + i * 2 + 1 ];
				if ( currentType[ mapIndex * 4 ] == selected[ 0 ] ) {
					selected[ 1 ] = currentType[ mapIndex*4+1 ];
					flip = !canContinue;
				} else if ( currentType[ mapIndex * 4 + 1 ] == selected[ 0 ] ) {
					selected[ 1 ] = currentType[ mapIndex*4 ];
					flip = canContinue;
				}
				mapIndex++;
			}


		}
		return;
	}

	/**
	 * This is an integer power. An exponent of zero or less gives 1.
	 */
	private static int power( int a, int b ) {
		int c = 1;
		for ( int d = 0; d < b; d++ ) {
			c *= a;
		}
		return c;
	}

	private static void resetBoard() {
		level = 0;
		for ( int i = 0; i< cellStats.length ; i++ ) {
			for ( int j = 0; j < 8; j++ ) {
				cellStats[ i][ j ] = 0;
			}
		}
		for ( int s = 0; s < boardCells.length; s++ ) {
			// -1 marks an empty bracket entry.
			boardCells[ s ] = -1;
		}

	}

	/**
	 * When highlightEnabled is set, the icons of slots a and b are exchanged and the player's slot
	 * follows them. Otherwise icon a is moved into slot b, and any other slot holding it is
	 * cleared.
	 */
	private static void swapSlots( byte a, byte b ) {
		int d = 0;
		byte e = iconIds[ b ];
		if ( highlightEnabled ) {
			if (( iconIds[ b ] == -1 ) && ( iconIds[ a ] == -1 )) return;
			iconIds[ b ] = iconIds[ a ];
			iconIds[ a ] = (byte) e;
			if ( iconIds[ a ] != -1 ) {
				cellStats[a][0] = pieceValues[ iconIds[ a ] ];
			}
			if ( activeCell == a || activeCell == b ) {
				activeCell = activeCell == a ? (int) b : (int) a;
			}
		} else {
			for ( int s = 0; s < cellCount; s++ ) {
				if ( iconIds[ s ] == a ) {
					iconIds[ s ] = -1;

					e = 0;
					if ( s ==  activeCell) {
						activeCell = b;
					}

					if ( iconIds[ b ] != -1 ) {
						freeSlots--;
					}
				}
			}
			iconIds[ b ] = a;
			if ( freeSlots == 0 ) activeCell = b;
			if ( e == -1 ) freeSlots++;
		}
		if ( iconIds[ b ] != -1 ) {
			cellStats[ b ][ 0 ] = pieceValues[ iconIds[ b ] ];
		}
		// Setting hazardTicks to -1 is done after every swap.
		hazardTicks = -1;
		return;
	}

	private static void initSlots() {
		// Here playerSlot holds a teamTable value, not a slot index. The loop at line 394 finds
		// the slot holding it.
		activeCell = animFrames[ cursorRow2 ][ cursorCol3 ];
		for ( int i = 0; i < 40; i++ ) {
			if ( iconIds[ i ] == -1 ) {
				int j = 0;
				for ( int k = baseRow; k <= colTo; k++ ) {
					for ( int l = 0; l < 4; l++ ) {
						if ( animFrames[ l ][ k ] != -1 ) {
							j++;
						}
					}
				}
				int s = randomRange( 0, j - 1 );

				// Ids are drawn from 52 to 91 and stepped on collision. Only 40 slots exist, so an
				// empty slot means a free id remains and the loop ends.
				int r = s + 52;
				while ( true ) {
					boolean exists = false;
					for ( int m = 0; m < 40; m++ ) {
						if ( iconIds[ m ] == r ) {
							s++;
							s %= 40;
							r = s + 52;
							exists = true;
							break;
						}
					}
					if ( !exists ) {
						iconIds[ i ] = (byte) r;
						if ( activeCell == r ) {
							selected[ 0 ] = i;
						}
						break;
					}
				}
			}
		}

		for ( int i = 0; i < 40; i++ ) {
			if ( iconIds[ i ] == activeCell ) {
				selected[ 0 ] = i;
			}
		}
		parseLongNames();
		return;
	}

	private static void fillSlots( boolean b, int count ) {
		if ( !b ) {
			for ( int i = 0; i < 32; i++ ) {
				iconIds[ i ] = (byte) i;
			}
			activeCell =
					selected[ 0 ] = animFrames[ cursorRow2 ][ cursorCol3 ];
		} else {
			for ( int k = 0; k < count; k++ ) {
				if ( iconIds[ k ] == -1 ) {
					int c = 0;
					for ( int l = baseRow; l < colTo; l++ ) {
						for ( int m = 0; m < 4; m++ ) {
							if ( animFrames[ m ][ l ] != -1 ) {
								c++;
							}
						}
					}
					int d = randomRange( 0, c - 1 );

					// The flat index d walks the block of teamTable columns baseRow..colTo over 4
					// rows: d / width gives the row and d % width the column. Entries of -1 and
					// duplicates are skipped.
					byte e = animFrames[ d / ( colTo-baseRow+1 ) ][ baseRow+d % ( colTo-baseRow+1 ) ];
					// The block must hold at least count distinct entries that are not -1, or this
					// search does not end.
					while ( true ) {
						boolean exists = false;
						for ( int m = 0; m < count; m++ ) {
							if ( iconIds[ m ] == e || e == -1 ) {
								d++;
								d %= ( colTo-baseRow+1 ) << 2;
								e = animFrames[ d / ( colTo-baseRow+1 ) ][ baseRow+d % ( colTo-baseRow+1 ) ];
								exists = true;
								break;
							}
						}
						if ( !exists ) {
							iconIds[ k ] = (byte) e;
							if ( freeSlots == 0 && !coopFlag ) {
								activeCell = randomRange( 0, count - 1 );
							}
							break;
						}
					}
				}
			}
		}
		loadStringIndex();
		parseLongNames();
		// freeSlots is reset to cellCount only after the slots are filled.
		freeSlots = cellCount;
		return;
	}

	private static void clearCosts() {
		for ( int i = 0; i < bonusTable.length; i++ ) {
			bonusTable[ i ] = 0;
		}
		for ( int i = 0; i < colCosts.length; i++ ) {
			colCosts[ i ] = 0;
		}
		for ( int i = 0; i < extraCosts.length; i++ ) {
			extraCosts[ i ] = 0;
		}
		for ( int i = 0; i < flags.length; i++ ) {
			flags[ i ] = 0;
		}
		return;
	}

	private static void buildMenu() {
		int highCost;
		if ( coopFlag ) {
			highCost = countPlayers() >= 16 ? 16 : countPlayers();
		} else {
			highCost = 16;
		}
		// For variant above 2 the slots split into two halves. homeSide picks the half shown, and
		// local is the player's index within it.
		int columns = variant<=2? cellCount : cellCount >> 1;
		int offset = variant<=2?0: cellCount >> 1;
		int local = activeCell;
		boolean inColumn = true;
		if ( offset != 0 ) {
			local = activeCell % offset;
			inColumn = focusSlot == activeCell / (offset);
		}
		int[] lineWidths = new int[ 3 ];
		// The player's own slot is left out of each list and replaced by highCost entries from
		// bonusTable and colCosts, plus 11 from extraCosts.
		lineWidths[0] = ( columns << 1 ) + ( inColumn?highCost - 2:0 );
		lineWidths[1] = columns + ( inColumn?highCost - 1:0 );
		lineWidths[2] = 10 + ( inColumn?11:0 );
		levelData2 = new short[ 3 ][][];
		levelData2[ 0 ] = new short[ lineWidths[0] ][ 2 ];
		levelData2[ 1 ] = new short[ lineWidths[1] ][ 2 ];
		levelData2[ 2 ] = new short[ lineWidths[2]][ 2 ];
		for ( int i = 0; i < lineWidths[0]; i++ ) {
			if ( ( i >> 1 ) >= local&& inColumn ) {
				if ( ( i >> 1 ) >= local && i < ( columns << 1 ) -2) {
					if ( i % 2 == 0 ) {
						// Each slot gives two entries from its goals scored. Kind 10 gets goals/3
						// plus goals%3, and kind 9 gets goals/3. Example: 8 goals give 4 and 2.
						levelData2[ 0 ][ i ][ 0 ] = (short)( cellStats[(focusSlot*offset)+( i + 2 >> 1 ) ][ 7 ] / 3 + cellStats[(focusSlot*offset)+( i + 2 >> 1 ) ][ 7 ] % 3 );
						levelData2[ 0 ][ i ][ 1 ] = 10;
					} else {
						levelData2[ 0 ][ i ][ 0 ] = (short)( cellStats[(focusSlot*offset)+( i + 2 >> 1 ) ][ 7 ] / 3 );
						levelData2[ 0 ][ i ][ 1 ] = 9;
					}
					// The high byte of [1] holds the slot index and the low byte the kind.
					levelData2[ 0 ][ i ][ 1 ] |=  ( i + 2 ) >> 1 << 8;
				} else if ( i >= ( columns << 1 ) - 2 ) {
					levelData2[ 0 ][ i ][ 1 ] =(short) ( i - ( ( columns << 1 ) - 2 ) );
					levelData2[ 0 ][ i ][ 1 ] |= local << 8;
					levelData2[ 0 ][ i ][ 0 ] = bonusTable[ i - ( columns << 1 ) + 2 ];
				}
			} else {
				if ( i % 2 == 0 ) {
					levelData2[ 0 ][ i ][ 0 ] =(short)( cellStats[(focusSlot*offset)+( i >> 1 ) ][ 7 ] / 3 + cellStats[(focusSlot*offset)+( i >> 1 ) ][ 7 ] % 3 );
					levelData2[ 0 ][ i ][ 1 ] = 10;
				} else {
					levelData2[ 0 ][ i ][ 0 ] =(short)( cellStats[(focusSlot*offset)+( i >> 1 ) ][ 7 ] / 3 );
					levelData2[ 0 ][ i ][ 1 ] = 9;
				}
				levelData2[ 0 ][ i ][ 1 ] |= i >> 1 << 8;
			}
		}
		// List 1 reads list 0 before list 0 is sorted, which happens at line 552.
		for (byte i = 0; i < lineWidths[1]; i++ ) {
			if ( i >= local && inColumn ) {
				if ( i >= local && i < columns - 1 ) {
					levelData2[ 1 ][ i ][ 1 ] = (short)costOf( i + 1 );
					levelData2[ 1 ][ i ][ 1 ] |= ( i + 1 ) << 8;
					// The value is half of a kind-10 entry of list 0, rounded up.
					levelData2[ 1 ][ i ][ 0 ] =(short)(levelData2[0][i+1<<1][0]/2+levelData2[0][i+1<<1][0]%2);
				} else if ( i >= columns - 1 ) {
					levelData2[ 1 ][ i ][ 1 ] =(short)(i-(columns-1));
					levelData2[ 1 ][ i ][ 1 ] |= local << 8;
					levelData2[ 1 ][ i ][ 0 ] = colCosts[ i - ( columns - 1 ) ];
				}
			} else {
				levelData2[ 1 ][ i ][ 1 ] =(short) costOf( i );
				levelData2[ 1 ][ i ][ 1 ] |= i << 8;
				levelData2[ 1 ][ i ][ 0 ] =(short)(levelData2[0][i << 1][0]/2+levelData2[0][i << 1][0]%2);
			}
		}
		for (int i = 0; i< 3; i++ ) {
			// List 2 is built only after lists 0 and 1 are sorted. It takes their top five entries
			// each, skipping the player's slot.
			if ( i==2 ){
				int b=0;
				for (byte i2=0; i2 < lineWidths[2]; i2++ ) {
					if ( i2 < 10 ) {
						levelData2[ 2 ][ i2 ][ 0 ] = (short)(flags[i2]+800);
						if ( i2 == 5 ) b = 0;
						while( (int)(levelData2[i2<5?0:1][b][ 1 ]& 0xFF00)>>8==local ) b++;
						levelData2[ 2 ][ i2 ][ 1 ] = (short) levelData2[ i2 < 5?0:1 ][ b ][ 1 ];
						b++;
					} else {
						levelData2[ 2 ][ i2 ][ 1 ] = (short)(i2 - 10);
						levelData2[ 2 ][ i2 ][ 1 ] |= local << 8;
						levelData2[ 2 ][ i2 ][ 0 ] = extraCosts[ i2 - 10 ];
					}
				}
			}
			// This sorts each list descending by value, swapping the row arrays themselves.
			for ( int j = 0; j < lineWidths[i]; j++ ) {
				for ( int k = j + 1; k < lineWidths[i]; k++ ) {
					if ( levelData2[ i ][ j ][ 0 ] < levelData2[ i ][ k ][ 0 ] ) {
						short[] temp = levelData2[ i ][ j ];
						levelData2[ i ][ j ] = levelData2[ i ][ k ];
						levelData2[ i ][ k ] = temp;
					}
				}
			}
		}
		return;
	}

}
