import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

public final class GameCanvas extends Canvas implements Runnable
{

	public static int frameCounter = 0;
	public static boolean running2 = true;
	private static Graphics graphics;
	public static boolean dirty;
	public static String[] textTable;
	private static Image iconImage;
	public static byte[] costTable = new byte[]
	{ 3, 3 };
	public static int cursorOffsetX = 0;
	public static boolean autoPlay2 = false;
	private static boolean redrawNeeded = true;
	private static Actor spriteBank;
	public static Graphics activeGame;
	private static short blockCount;
	public static byte[][] bankData = new byte[8][];
	public static Image[] frameImages;
	public static int[] paletteIndices;
	public static int keysDown;
	public static int keyHoldFrames;
	public static int cursorX3;
	public static int cursorY3;
	private static short[][][] levelData2;
	private static int activeCell;
	private static int variant;
	public static RecordStore recordStore;
	public static final int[] levelScores;
	public static String emptyText;
	private static long startupMs;
	private static StringBuffer[] logBuffers;
	private static int textCursor;
	public static int textLength;
	public static boolean textDirty;
	private static int textOffset;
	public static String pendingUrl;
	public static int gold;
	public static short experience;
	public static String playerName;
	public static String clanName;
	public static String labelC;
	public static int JOYMASK;
	public static final char[] alphabetKeysA;
	public static final char[] alphabetKeysB;
	public static String[] alphabetNames;
	public static short[] alphabetCodes;
	public static final char[][] keypadGlyphs;

	private static void drawNameEntry()
	{
		if (redrawNeeded)
		{
			drawBackground(true, false);
			redrawNeeded = false;
		}
		if (!autoPlay2)
		{
			graphics.setClip(0, 0, 240, 307);
			drawBackground();
		}
		
		long curTime = System.currentTimeMillis() - startupMs;
		
		handleNameKeys();

		// Фоновые рамки
		drawBoxFramed(6, 40, 225, 150, 0x04, 0xffffff, false);
		drawSimpleButton(6, 40, 225, 150, 0x04, 0x8ed6b6);

		drawBoxFramed(6, 200, 225, 50, 0x04, 0xffffff, false);
		drawSimpleButton(6, 200, 225, 50, 0x04, 0x8ed6b6);

		drawText(labelC, 120, 225, 0x09, 0x02, 0x02, 0, -1);
		
		for (int i=0; i<3; i++)
		{
			drawText(textTable[425 + i], 120, levelScores[i] - 20, 0x09, 0x01, 0x02, 0, -1);
			
			Actor.ui.sprite.drawFrame(graphics, textLength==i ? 41 - 1 : 41, 0,   0 + 19, levelScores[i] - 5, 0, 0);
			
			String name = logBuffers[i].toString();
			// Прятать пароль и его повтор звездочками
			if (i != 0 && logBuffers[i].toString().length() > 0) {
				StringBuffer stars = new StringBuffer("");
				for (int charsLength = 0; charsLength < name.length() - 1; charsLength++) {
					stars.append('*');
				}
				if (curTime > 1200 || i != textLength) {
					stars.append('*');
				} else {
					stars.append(name.substring(name.length() - 1, name.length()));
				}
				name = stars.toString();
			}
			// Мигать в конце введенной строки чёрточкой
			if (name.length() < 10 && textLength==i)
			{
				if (frameCounter % 10 < 5) 	name += "-";
				else						name += " ";
			}
			drawText(graphics, name, 120, levelScores[i], 0x02, 0x02, 0);
		}
		
		drawHeader(textTable[431], true, true);

		if (isKeyPressed(8192))
		{
			if (validateName().equals(""))
			{
				playerName	= logBuffers[0].toString();
				clanName		= logBuffers[1].toString();
				JOYMASK	= randomRange(0, 60000);
				changeMode(401);
			}
			else
			{
				labelC = validateName();
			}
		}
		else if (isKeyPressed(131072) && logBuffers[textLength].length() > 0)
		{
			textDirty = false;
			logBuffers[textLength].deleteCharAt(logBuffers[textLength].length() - 1);
		}
		else if (isKeyPressed(4096))
		{
			textDirty = false;
		}
		textLength = stepIndex(16384, 65536, textLength, 0x03, true);
	}

    private static String validateName()
	{
		if (logBuffers[0].length() < 4) 		{ return 	textTable[425] + " " + 	textTable[429] + 4;		}
		if (logBuffers[1].length() < 6) 		{ return 	textTable[426] + " " + 	textTable[429] + 6;		}
		if (logBuffers[2].length() < 6) 		{ return 	textTable[427] + " " + 	textTable[429] + 6; 	}

		if (!logBuffers[1].toString().equals(logBuffers[2].toString())) { return textTable[430]; }

		return "";
	}

	// Multi-tap text entry: repeated presses of the same key within 1.2 s cycle through its characters
	private static void handleNameKeys()
	{
		if (keysDown == 0 || logBuffers[textLength].length() > 10)
		{
			return;
		}
		int i = keyToSlot(keysDown);
		long curTime = System.currentTimeMillis() - startupMs;
		if (i != -2)
		{
			startupMs = System.currentTimeMillis();
		}
		if (i < 0 || i > 9 || logBuffers[textLength].length() >= 10 || textDirty)
		{
			textCursor = -1;
			return;
		}
		if (keysDown != textCursor)
		{
			if (logBuffers[textLength].length() < 10)
			{
				textOffset = 0;
				logBuffers[textLength].append(keypadGlyphs[i - 0][0]);
			}
			else
			{
				textDirty = true;
			}
		}
		else if (keysDown == textCursor && curTime > 200)
		{
			if (curTime < 1200)
			{
				textOffset = ++textOffset % keypadGlyphs[i - 0].length;
				int c = logBuffers[textLength].length();
				logBuffers[textLength].setCharAt(c == 0 ? 0 : c - 1, keypadGlyphs[i - 0][textOffset]);
			}
			else
			{
				if (logBuffers[textLength].length() == 10 )
				{
					textDirty = true;
				}
				else
				{
					textOffset = 0;
					logBuffers[textLength].append(keypadGlyphs[i - 0][0]);
				}
			}
		}
		else
		{
			startupMs -= curTime;
			keysDown = textCursor;
		}
		textCursor = keysDown;
	}

	private static char mapChar(char ch)
	{
		if (ch >= 'A' && ch <= 'Z')
		{
			return alphabetKeysA[ch - 65];
		}
		if (ch >= 'a' && ch <= 'z')
		{
			return alphabetKeysA[(ch - 97) + 26];
		}
		if (ch >= '0' && ch <= '9')
		{
			return alphabetKeysA[(ch - 48) + 52];
		}
		return alphabetKeysA[alphabetKeysA.length - 1];
	}

	// Maps every table character to its index as a three-digit string
	private static void buildAlphabetNames()
	{
		int i = 0;
		while (i < alphabetKeysA.length)
		{
			String leadingZeros = "";
			switch (("" + i).length())
			{
				case 1 :
					leadingZeros = "00";
					break;
				case 2 :
					leadingZeros = "0";
					break;
				case 3 :
					leadingZeros = "";
					break;
			}
			alphabetNames[alphabetKeysA[i]] = leadingZeros + i;
			i++;
		}
	}

	
	private static String encodeText(String s)
	{
		String result = "";
		int i = 0;
		while (i < s.length())
		{
			result = result + mapChar(s.charAt(i));
			i++;
		}
		return result;
	}

	
	private static String encodeNumeric(String alphaStr)
	{
		String numStr = "";
		int i = 0;
		while (i < alphaStr.length())
		{
			numStr = numStr + alphabetNames[alphaStr.charAt(i)];
			i++;
		}
		return numStr;
	}

	// Reads three-digit indices and looks each one up in the second table
	private static String buildUrlPart(String s)
	{
		String[] parts = new String[s.length() / 3];
		String encoded = "";
		int i = 0;
		for (int j = 0; j < parts.length; j++)
		{
			parts[j] = s.substring(i, i + 3);
			i += 3;
		}
		for (int j = 0; j < parts.length; j++)
		{
			encoded = encoded + alphabetKeysB[Integer.parseInt(parts[j])];
		}
		return urlEncode(encoded);
	}

	
	private static String urlEncode(String s)
	{
		StringBuffer result = new StringBuffer();
		int i = 0;
		while (i < s.length())
		{
			switch (s.charAt(i))
			{
				case ' ' :
					result.append("%20");
					break;
					
				case '#' :
					result.append("%23");
					break;
					
				case '%' :
					result.append("%25");
					break;
					
				case '&' :
					result.append("%26");
					break;
					
				case '\'' :
					result.append("%27");
					break;
					
				case '+' :
					result.append("%2b");
					break;
					
				case ',' :
					result.append("%2c");
					break;
					
				case '.' :
					result.append("%2E");
					break;
					
				case '/' :
					result.append("%2F");
					break;
					
				case '<' :
					result.append("%3c");
					break;
					
				case '>' :
					result.append("%3e");
					break;
					
				case '[' :
					result.append("%5b");
					break;
					
				case '\\' :
					result.append("%5c");
					break;
					
				case ']' :
					result.append("%5d");
					break;
					
				case '^' :
					result.append("%5e");
					break;
					
				case '{' :
					result.append("%7b");
					break;
					
				case '}' :
					result.append("%7d");
					break;
					
				case '~' :
					result.append("%73");
					break;
					
				default :
					result.append(s.charAt(i));
			}
			i++;
		}
		return result.toString();
	}

	
	private static String buildSaveKey(String value)
	{
		buildAlphabetNames();
		String encoded = encodeText(value);
		String numericStr = encodeNumeric(encoded);
		String parts = buildUrlPart(numericStr);
		return parts;
	}

	private static void buildPendingUrl()
	{

		String url = playerName;
		url = url + "/p/" + clanName;
		url = url + "/id/" + JOYMASK;
		url = url + "/s/" + ((gold * 10) >> 2);
		url = url + "/t/" + alphabetCodes[activeCell - 52];
		url = url + "/i/" + experience;
		url = url + "/l/en";
		url = url + "/w/240";
		url = url + "/h/320";
		experience++;

		url = buildSaveKey(url);
		pendingUrl = emptyText + url;
		syncSaveRecord(true, "cl_sav" + variant);
	}

	
	private static int keyToSlot(int key)
	{
		int slot = -2;
		switch (key)
		{
			case 0x0001 :
				slot = 2;
				break;
			case 0x0002 :
				slot = 3;
				break;
			case 0x0004 :
				slot = 6;
				break;
			case 0x0008 :
				slot = 9;
				break;
			case 0x0010 :
				slot = 8;
				break;
			case 0x0020 :
				slot = 7;
				break;
			case 0x0040 :
				slot = 4;
				break;
			case 0x0080 :
				slot = 1;
				break;
			case 0x0100 :
				slot = 5;
				break;
			case 0x0400 :
				slot = 0;
				break;
		}
		return slot;
	}

}
