/*
 * Renders a string into an Image by drawing one preloaded PNG glyph per token instead of using a
 * system font. renderText sets the mode flags and wrap width, then layoutText calls parseTokens to
 * turn the input into a Vector of decimal code-point strings, where a trailing "0" marks an
 * attached variant (2366 becomes "23660"). It then rewrites some adjacent token pairs into single
 * ligature keys and hands the list to buildSingleLineImage or buildWrappedImage. Both builders
 * split words at "32", measure with glyphAdvance and draw with drawGlyph, which places
 * zero-advance marks relative to the preceding token. The tokens Vector, flags and line-window
 * fields are shared state, so both entry points are synchronized.
 */
package unnamed;

import java.io.IOException;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class TextImageRenderer
{
	 /**
	  * Within this class the anonymous Canvas is read only for getWidth, which sets the wrap width
	  * in the constructor and in renderText; its paint draws nothing.
	  */
	 public Canvas canvas = new Canvas()
	    {
		 public final void paint(Graphics g){}
	    };

	/**
	 * Result of the most recent layoutText; set to null when building the image throws.
	 */
	private Image renderedImage;
	/**
	 * Keys are Integer token values such as 2325, 23250 or 23423; each value is the PNG loaded
	 * from /fonts/<key>.png.
	 */
	private Hashtable glyphImages;
	/**
	 * Same keys as glyphImages, but the widths are kept as decimal Strings and parsed back in
	 * glyphAdvance; key 32 has an image but no width entry.
	 */
	private Hashtable glyphWidths;
	/**
	 * True means the input characters are taken directly; false means the input is text of
	 * backslash-u escapes, each followed by four hex digits.
	 */
	private boolean plainText;
	/**
	 * When true, the built image is passed through isolateColor before being returned.
	 */
	private boolean colorKeyed;
	/**
	 * Static list of code points whose base and variant PNGs loadCharGlyphs reads; it is nulled
	 * once loading ends.
	 */
	private static String devanagariChars;
	/**
	 * Working token list for one render; parseTokens fills it, layoutText rewrites it, and it is
	 * emptied at the start and end of each layoutText.
	 */
	private Vector tokens = new Vector();
	/**
	 * Chooses buildSingleLineImage over buildWrappedImage; layoutText resets it to false after
	 * each successful build.
	 */
	private boolean singleLine = false;
	/**
	 * Wrap width in pixels; lines break when a word would pass maxWidth - 15, and wrapped images
	 * are maxWidth - 15 wide.
	 */
	private short maxWidth;
	/**
	 * -1 renders every line; otherwise measureHeight marks a window of lineCount rows of 19 px
	 * starting at row startLine.
	 */
	private int startLine = -1;
	private int lineCount = -1;
	/**
	 * Token range that buildWrappedImage draws; measureHeight sets them when a line window is
	 * active.
	 */
	private int startIndex, endIndex;
	
	public TextImageRenderer()
	{
		devanagariChars="\u0901\u0902\u0903\u0904\u0905\u0906\u0907\u0908\u0909\u090a\u090b\u090c\u090d\u090e\u090f\u0910\u0911\u0912\u0913\u0914\u0915\u0916\u0917\u0918\u0919\u091a\u091b\u091c\u091d\u091e\u091f\u0920\u0921\u0922\u0923\u0924\u0925\u0926\u0927\u0928\u0929\u092a\u092b\u092c\u092d\u092e\u092f\u0930\u0931\u0932\u0933\u0934\u0935\u0936\u0937\u0938\u0939\u093c\u093d\u093e\u093f\u0940\u0941\u0942\u0943\u0944\u0945\u0946\u0947\u0948\u0949\u094a\u094b\u094c\u094d\u0964\u0965\u0966\u0967\u0968\u0969\u096a\u096b\u096c\u096d\u096e\u096f";

		// Initial wrap width; renderText overwrites it on every call.
		maxWidth = (short) canvas.getWidth();
		
		
		glyphImages = new Hashtable();
		glyphWidths = new Hashtable();
		
		// load all glyph images and their widths
		loadGlyphs();
	}

	/**
	 * loadMiscGlyphs runs last because it nulls devanagariChars, which loadCharGlyphs reads.
	 */
	private void loadGlyphs()
	{	
		loadCharGlyphs();
		
		loadGlyphRangeA();
		loadGlyphRangeB();
		loadGlyphRangeC();
		loadGlyphRangeD();
		
		loadAsciiPunctuation();
		
		loadDigitsAndLetters();
		loadMiscGlyphs();
	}

	/**
	 * For each listed character c, loads a base image keyed by c and a variant keyed by c followed
	 * by "0"; for example the char 0x0915 gives keys 2325 and 23250 from 2325.png and 23250.png.
	 * The try is per character, so a missing file skips only that character's remaining loads.
	 */
	private void loadCharGlyphs()
	{
		for(int i=0;i<devanagariChars.length();i++)
		{
			char c=devanagariChars.charAt(i);
			try
			{	
				glyphImages.put(new Integer(c), Image.createImage("/fonts/" + ((int)c) + ".png"));
				Image g = (Image)glyphImages.get(new Integer(c));
				glyphWidths.put(new Integer(c), Integer.toString(g.getWidth()));
				
				// Appending "0" to the decimal text multiplies the key by ten, matching the
				// variant tokens that parseTokens produces with tempGlyph + "0".
				glyphImages.put(new Integer(Integer.parseInt(((int)c) + "0")), Image.createImage("/fonts/" + ((int)c) + "0.png"));
				Image g2 = (Image)glyphImages.get(new Integer(Integer.parseInt(((int)c) + "0")));
				glyphWidths.put(new Integer(Integer.parseInt(((int)c) + "0")), Integer.toString(g2.getWidth()));
			}
			catch (IOException e){}
			catch (NullPointerException e){}
		}
	}
	
	/**
	 * Keys 2419..2422 are the merged tokens that special cases 1 to 4 in layoutText produce; the
	 * single try means the first missing file stops the rest of the range.
	 */
	private void loadGlyphRangeA()
	{
		try
		{
			for (int iGlyph = 2419; iGlyph <= 2422; iGlyph++)
			{
				glyphImages.put(new Integer(iGlyph), Image.createImage("/fonts/" + iGlyph + ".png"));
				Image g = (Image)glyphImages.get(new Integer(iGlyph));
				glyphWidths.put(new Integer(iGlyph), Integer.toString(g.getWidth()));
			}
		}
		catch (Exception e){}
	}

	/**
	 * Keys 23521..23525 are what special cases 6 to 8 in layoutText write in place of "2352";
	 * loading stops at the first failure.
	 */
	private void loadGlyphRangeB()
	{
		try
		{
			for (int iGlyph = 23521; iGlyph <= 23525; iGlyph++)
			{
				glyphImages.put(new Integer(iGlyph), Image.createImage("/fonts/" + iGlyph + ".png"));
				Image g = (Image)glyphImages.get(new Integer(iGlyph));
				glyphWidths.put(new Integer(iGlyph), Integer.toString(g.getWidth()));
			}
		}
		catch (Exception e){}
	}

	/**
	 * Keys 23423..23426 come from special case 5 in layoutText when "23420" is merged with the
	 * following token.
	 */
	private void loadGlyphRangeC()
	{
		try
		{
			for (int iGlyph = 23423; iGlyph <= 23426; iGlyph++)
			{
				glyphImages.put(new Integer(iGlyph), Image.createImage("/fonts/" + iGlyph + ".png"));
				Image g = (Image)glyphImages.get(new Integer(iGlyph));
				glyphWidths.put(new Integer(iGlyph), Integer.toString(g.getWidth()));
			}
		}
		catch (Exception e){}
	}

	/**
	 * Keys 23428 and 23429 also come from special case 5; 23427 is skipped here and is never
	 * produced there.
	 */
	private void loadGlyphRangeD()
	{
		try
		{
			for (int iGlyph = 23428; iGlyph <= 23429; iGlyph++)
			{
				glyphImages.put(new Integer(iGlyph), Image.createImage("/fonts/" + iGlyph + ".png"));
				Image g = (Image)glyphImages.get(new Integer(iGlyph));
				glyphWidths.put(new Integer(iGlyph), Integer.toString(g.getWidth()));
			}
		}
		catch (Exception e){}
	}

	/**
	 * Loads the punctuation marks 33, 34, 39, 44 and 46; one shared try means an earlier failure
	 * skips the later ones.
	 */
	private void loadAsciiPunctuation()
	{
		try
		{
			glyphImages.put(new Integer(33), Image.createImage("/fonts/33.png"));
				Image g = (Image)glyphImages.get(new Integer(33));
				glyphWidths.put(new Integer(33), Integer.toString(g.getWidth()));
				
			glyphImages.put(new Integer(34), Image.createImage("/fonts/34.png"));
				Image h = (Image)glyphImages.get(new Integer(34));
				glyphWidths.put(new Integer(34), Integer.toString(h.getWidth()));

			glyphImages.put(new Integer(39), Image.createImage("/fonts/39.png"));
				Image i = (Image)glyphImages.get(new Integer(39));
				glyphWidths.put(new Integer(39), Integer.toString(i.getWidth()));

			glyphImages.put(new Integer(44), Image.createImage("/fonts/44.png"));
				Image j = (Image)glyphImages.get(new Integer(44));
				glyphWidths.put(new Integer(44), Integer.toString(j.getWidth()));
				
			glyphImages.put(new Integer(46), Image.createImage("/fonts/46.png"));
				Image k = (Image)glyphImages.get(new Integer(46));
				glyphWidths.put(new Integer(46), Integer.toString(k.getWidth()));
		}
		catch (Exception e) {}
	}

	/**
	 * Loads digits 48..57, uppercase 65..90 and lowercase 97..122, all in one try, so any missing
	 * file stops the remaining loads.
	 */
	private void loadDigitsAndLetters()	
	{
		try
		{
			for (int iGlyph = 48; iGlyph <= 57; iGlyph++)
			{
				glyphImages.put(new Integer(iGlyph), Image.createImage("/fonts/" + iGlyph + ".png"));
					Image g = (Image)glyphImages.get(new Integer(iGlyph));
					glyphWidths.put(new Integer(iGlyph), Integer.toString(g.getWidth()));
			}

			for (int iGlyph = 65; iGlyph <= 90; iGlyph++)
			{
				glyphImages.put(new Integer(iGlyph), Image.createImage("/fonts/" + iGlyph + ".png"));
					Image g = (Image)glyphImages.get(new Integer(iGlyph));
					glyphWidths.put(new Integer(iGlyph), Integer.toString(g.getWidth()));
			}

			for (int iGlyph = 97; iGlyph <= 122; iGlyph++)
			{
				glyphImages.put(new Integer(iGlyph), Image.createImage("/fonts/" + iGlyph + ".png"));
					Image g = (Image)glyphImages.get(new Integer(iGlyph));
					glyphWidths.put(new Integer(iGlyph), Integer.toString(g.getWidth()));
			}
		}
		catch (Exception e) {}
	}

	/**
	 * 234210 comes from special case 5 in layoutText and 23671 from parseTokens; both need entries
	 * here since neither falls in an earlier range.
	 */
	private void loadMiscGlyphs()
	{
		try
		{
			glyphImages.put(new Integer(234210), Image.createImage("/fonts/234210.png"));
			Image g = (Image)glyphImages.get(new Integer(234210));
			glyphWidths.put(new Integer(234210), Integer.toString(g.getWidth()));

			glyphImages.put(new Integer(23671), Image.createImage("/fonts/23671.png"));
			Image h = (Image)glyphImages.get(new Integer(23671));
			glyphWidths.put(new Integer(23671), Integer.toString(h.getWidth()));
			
			// Only the image is stored for 32, so glyphAdvance finds no width for it and returns 0
			// through its catch.
			glyphImages.put(new Integer(32), Image.createImage("/fonts/32.png"));
		}
		catch (Exception e) {}
		// devanagariChars is only needed for loading. It is static, so creating a second instance
		// reassigns it.
		devanagariChars=null;
	}

	/**
	 * Runs the whole pipeline for one string: tokenise, rewrite pairs into ligature keys, then
	 * build the image into renderedImage.
	 */
	private synchronized void layoutText(String nativeString)
	{
   		// parseTokens appends to tokens and reads its last element, so the list must be empty
   		// first.
   		tokens.removeAllElements();
   		parseTokens(nativeString);
		int index = 0;
		int current = 0;
		
		// special case 1
		index = 0;
		current = 0;
		// Each pass searches from just after the last hit; indexOf returning -1 ends the loop. For
		// example ["23250","2359"] becomes ["2419"], and shrinking the list keeps the next search
		// aligned.
		while (index != -1)
		{
			index = tokens.indexOf("23250", current);
			if (index != -1)
			{
				String tempA = tokens.elementAt(index + 1).toString();

				if (tempA.equals("2359"))
				{
					tokens.setElementAt("2419", index);
					tokens.removeElementAt(index + 1);
				}
			}
			current = index + 1;
		}

		// special case 2
		index = 0;
		current = 0;
		// Same search-and-merge pattern as case 1, for "23400" followed by "2352", which become
		// "2420".
		while (index != -1)
		{
			index = tokens.indexOf("23400", current);
			if (index != -1)
			{
				String tempA = tokens.elementAt(index + 1).toString();

				if (tempA.equals("2352"))
				{
					tokens.setElementAt("2420", index);
					tokens.removeElementAt(index + 1);
				}
			}
			current = index + 1;
		}

		// special case 3
		index = 0;
		current = 0;
		while (index != -1)
		{
			index = tokens.indexOf("23320", current);
			if (index != -1)
			{
				String tempA = tokens.elementAt(index + 1).toString();

				if (tempA.equals("2334"))
				{
					tokens.setElementAt("2421", index);
					tokens.removeElementAt(index + 1);
				}
			}
			current = index + 1;
		}

		// special case 4
		index = 0;
		current = 0;
		while (index != -1)
		{
			index = tokens.indexOf("23580", current);
			if (index != -1)
			{
				String tempA = tokens.elementAt(index + 1).toString();

				if (tempA.equals("2352"))
				{
					tokens.setElementAt("2422", index);
					tokens.removeElementAt(index + 1);
				}
			}
			current = index + 1;
		}

		// special case 5
		int tempB = -1;
		index = 0;
		current = 0;

		// A "23420" token is merged with the following token when it is one of seven listed
		// values; for example ["23420","2344"] becomes ["23425"]. Any other follower leaves the
		// pair unchanged.
		while (index != -1)
		{
			index = tokens.indexOf("23420", current);
			if (index != -1)
			{
				tempB = Integer.parseInt(tokens.elementAt(index + 1).toString());
			}

			if (index != -1 && tempB == 2342)
			{
				tokens.setElementAt("23423", index);
				tokens.removeElementAt(index + 1);
			}
			else if (index != -1 && tempB == 2343)
			{
				tokens.setElementAt("23424", index);
				tokens.removeElementAt(index + 1);
			}
			else if (index != -1 && tempB == 2344)
			{
				tokens.setElementAt("23425", index);
				tokens.removeElementAt(index + 1);
			}
			else if (index != -1 && tempB == 2348)
			{
				tokens.setElementAt("23426", index);
				tokens.removeElementAt(index + 1);
			}
			else if (index != -1 && tempB == 2350)
			{
				tokens.setElementAt("23428", index);
				tokens.removeElementAt(index + 1);
			}
			else if (index != -1 && tempB == 2351)
			{
				tokens.setElementAt("23429", index);
				tokens.removeElementAt(index + 1);
			}
			else if (index != -1 && tempB == 2357)
			{
				tokens.setElementAt("234210", index);
				tokens.removeElementAt(index + 1);
			}
			current = index + 1;
		}
		
		// special case 6
		tempB = -1;
		index = 0;
		current = 0;

		// A "2352" that directly follows a variant in 23250..23610 turns that variant back into
		// its base by dropping the last digit and becomes 23521 or 23525. For example
		// ["23330","2352"] becomes ["2333","23521"], while a preceding 23350..23380 gives 23525.
		while (index != -1)
		{
			index = tokens.indexOf("2352", current);

			if (index > 0)
			{
				tempB = Integer.parseInt(tokens.elementAt(index - 1).toString());
			}

			if (index != -1 && tempB >= 23250 && tempB <= 23610)
			{
				if (tempB >= 23350 && tempB <= 23380)
				{
					tokens.setElementAt(Integer.toString(tempB).substring(0, 4), index - 1);
					tokens.setElementAt("23525", index);
				}
				else
				{
					tokens.setElementAt(Integer.toString(tempB).substring(0, 4), index - 1);
					tokens.setElementAt("23521", index);
				}
			}
			current = index + 1;
		}

		// special case 7
		tempB = -1;
		index = 0;
		current = 0;

		// tempB is reset on each pass, and the size check keeps a "2352" at the very end from
		// being read past. Followers 23690 and 23700 are merged into 23523 and 23524.
		while (index != -1)
		{
			index = tokens.indexOf("2352", current);
			tempB = -1;
			if (index != -1 && index+1 < tokens.size())
			{
				tempB = Integer.parseInt(tokens.elementAt(index + 1).toString());
			}			
			if (index != -1 && tempB == 23690)
			{
				tokens.setElementAt("23523", index);
				tokens.removeElementAt(index + 1);
			}
			else if (index != -1 && tempB == 23700)
			{
				tokens.setElementAt("23524", index);
				tokens.removeElementAt(index + 1);
			}
			current = index + 1;
		}

		// special case 8
		tempB = -1;
		index = 0;
		current = 0;

		// "23520" followed by a base 2325..2361 is reordered so the base comes first and 23522
		// follows it. Certain signs (23660, 23680, 23770..23800) stay next to the base:
		// ["23520","2325","23660"] becomes ["2325","23660","23522"].
		while (index != -1)
		{
			index = tokens.indexOf("23520", current);
			if (index != -1)
			{
				tempB = Integer.parseInt(tokens.elementAt(index + 1).toString());
			}

			if (index != -1 && tempB >= 2325 && tempB <= 2361)
			{
				int tempC = 0;

				try
				{
					// A missing third token throws here, leaving tempC at 0 so the two-token
					// branch is taken.
					tempC = Integer.parseInt(tokens.elementAt(index + 2).toString());
				}
				catch (Exception e) {}

				if (tempC == 23660 || tempC == 23680 || (tempC >= 23770 && tempC <= 23800))
				{
					tokens.setElementAt(Integer.toString(tempB), index);
					tokens.setElementAt(Integer.toString(tempC), index + 1);
					tokens.setElementAt("23522", index + 2);
				}
				else
				{
					tokens.setElementAt(Integer.toString(tempB), index);
					tokens.setElementAt("23522", index + 1);
				}
			}
			else if (index != -1 && tempB >= 23250 && tempB <= 23610)
				{
					tokens.setElementAt(Integer.toString(tempB).substring(0, 4), index);
					index++;
					tokens.insertElementAt("23810", index);
					tokens.setElementAt("23522", index + 1);
				}
			current = index + 1;
		}

		// Any exception from building, including drawGlyph's IllegalArgumentException, leaves
		// renderedImage null instead of reaching the caller.
		try
		{
		   	if (singleLine)
			{
		   		buildSingleLineImage();
			}
			else
			{
				buildWrappedImage();
			}
		   	singleLine = false;
		}
		catch (Exception e)
		{
			System.err.println("Error during image creation");
			renderedImage = null;
		}

		// The tokens are released and a collection is requested after each render.
		tokens.removeAllElements();
   		System.gc();
	}
	
	/**
	 * Simulates the word wrap of buildWrappedImage without drawing and returns the extra height
	 * beyond the first 19 px row. Words end at a "32" token and are separated by a 4 px gap. For
	 * example, with maxWidth 240 the limit is 225: words of 120 and 110 px give 0+120 on the first
	 * row, then width 124. Since 124+110=234 exceeds 225, a second row begins and 19 is returned.
	 */
	private int measureHeight()
	{
		int size = tokens.size();
		int width = 0, height = 0;
		int end = 0;
			
		int index = 0;
		for (int start = 0; start < size; )
		{
			// index is -1 only after the last word was measured, so this stops the loop instead of
			// restarting at start = 0.
			if (index == -1)
			{
				break;
			}
			else
			{
				index = tokens.indexOf("32", start);
			}
				
			int tempWidth = 0;
			if (index == -1)
			{
				end = size;
			}			
			else
			{
				end = index;
			}
				
			for (int i = start; i < end; i++)
			{
				tempWidth += glyphAdvance(Integer.parseInt(tokens.elementAt(i).toString()));
			}
				
			if ((width + tempWidth) > maxWidth - 15)
			{
				width = 0;
				height += 19;
			
				// With a window set, row startLine's first word index goes to startIndex, and the
				// first word past startLine + lineCount goes to endIndex, where measuring stops.
				if (startLine != -1)
			    {
					if (height == ((startLine * 19) + 19))
					{
						startIndex = start;
					}

					if (height == ((startLine + lineCount) * 19 + 19))
					{
						endIndex = start;
						break;
					}
				}				
			}
				
			width += tempWidth;
			width += 4;
			start = index + 1;
		}
		
		return height;
	}	

	/**
	 * Sizes the image from measureHeight and then draws tokens from startIndex to endIndex with
	 * the same wrap rule.
	 */
	private void buildWrappedImage()
	{
		int width = 0;
		int height = 0;
		int size = tokens.size();
		
		int index = 0;

		startIndex = -1;
		endIndex = size;

		height = measureHeight() + 19;
		
		if (startLine == -1)
		{
			startIndex = 0;
			endIndex = size;
		}
		else
		{
			// With a window, the image height is lineCount rows regardless of measured text
			// height.
			height = lineCount * 19;
		}
		// height is 0 only on the windowed path with lineCount 0, since the full path adds 19; two
		// rows are then used.
		if(height==0)
		{
			height=38;
		}
		renderedImage = Image.createImage(maxWidth - 15, height);
   		Graphics g = renderedImage.getGraphics();
   		width = 0;
   		height = 0;
   		index = 0;
   		int end = 0;

   		for (int start = startIndex; start < endIndex; )
		{
   			if (index == -1)
			{
   				break;
			}
   			else
   			 {
   				index = tokens.indexOf("32", start);
   			 }
   			
   			int tempWidth = 0;
   			
   			if (index == -1)
			{
   				end = size;
			}			
   			else
   	   			end = index;
   			
   			for (int i = start; i < end; i++)
			{
   				tempWidth += glyphAdvance(Integer.parseInt(tokens.elementAt(i).toString()));
			}
   			
   			if ((width + tempWidth) > maxWidth - 15)
			{
   				width = 0;
   				height += 19;
			}
   			
   			for (int i = start; i < end; i++)
			{

   				// i - 1 is passed so drawGlyph can look at the preceding token when placing
   				// zero-advance marks.
   				width += drawGlyph(g, Integer.parseInt(tokens.elementAt(i).toString()), width, height, i - 1);
			}
   			       	   			
   			width += 4;
   			start = index + 1;
		}
   		
			// All text fit on the first row, so the image is cropped to the drawn width less the
			// trailing 4 px gap, and one row tall.
			if ((height + 19) == 19)
		    {
					renderedImage = Image.createImage(renderedImage, 0, 0, width - 4, height + 19, 0);
   			}
		    if (colorKeyed)
			{
   				renderedImage = isolateColor(renderedImage);
			}
	}
	
	/**
	 * Draws every word on one 19 px row into an image allowing 15 px per token, then crops it to
	 * the width actually used, which includes the trailing 4 px gap.
	 */
	private void buildSingleLineImage()
	{
		renderedImage = Image.createImage(tokens.size() * 15, 19);
   		Graphics g = renderedImage.getGraphics();
   		int size = tokens.size();
   		int width = 0;
   		int end = 0;
   				
   		int index = 0;
   		for (int start = 0; start < size; )
		{
   			if (index == -1)
			{
   				break;
			}
   			else
			{
   				index = tokens.indexOf("32", start);
			}
   			
   			if (index == -1)
			{
   				end = size;
			}			
   			else
			{
   				end = index;
			}
   			
			int tempWidth = 0;
   			for (int i = start; i < end; i++)
			{
   				tempWidth += glyphAdvance(Integer.parseInt(tokens.elementAt(i).toString()));
			}
   			
   			for (int i = start; i < end; i++)
			{

   				width += drawGlyph(g, Integer.parseInt(tokens.elementAt(i).toString()), width, 0, i - 1);
			}   			
   			width += 4;
   			start = index + 1;
		}
   		
   		int height = 19;
   			renderedImage = Image.createImage(renderedImage, 0, 0, width, height, 0);

		    if (colorKeyed)
			{
   				renderedImage = isolateColor(renderedImage);
			}
	}

	/**
	 * Draws one token's image at x,y and returns how far the pen moves. Marks with advance 0 are
	 * drawn at a negative x offset so they sit over the preceding glyph. The offset is larger when
	 * the preceding token is 2325 or 2347. A missing image makes drawImage throw; the catch then
	 * returns 0, so nothing is drawn.
	 */
	private int drawGlyph(Graphics g, int iGlyph, int x, int y, int previousIndex)
	{
		if (iGlyph == 32)
		{
		}
		else if (iGlyph == -1)
		{
			// Thrown outside the try below, so it reaches layoutText's catch and the render yields
			// null.
			throw new IllegalArgumentException("unsupported character");
		}

		Integer mapping = new Integer(iGlyph);
		int advance = 0;
		int previous = -1;
      	
      	try
        {
	 		Image img = (Image)glyphImages.get(mapping);

	 		if ((iGlyph >= 2325 && iGlyph <= 2361) || (iGlyph >= 2419 && iGlyph <= 2422) || (iGlyph >= 23423 && iGlyph <= 23426) || (iGlyph >= 23428 && iGlyph <= 23429) || iGlyph == 234210)
			{
				g.drawImage(img, x, y, Graphics.TOP | Graphics.LEFT);
				advance = img.getWidth();
			}			
			else if (iGlyph == 23660)
			{
				g.drawImage(img, x, y, Graphics.TOP | Graphics.LEFT);
				advance = img.getWidth();
			}
			else if (iGlyph == 23670)
			{
				g.drawImage(img, x, y, Graphics.TOP | Graphics.LEFT);
				advance = 5;
			}
			else if (iGlyph == 23671)
			{
				g.drawImage(img, x, y, Graphics.TOP | Graphics.LEFT);
				advance = 5;
			}
			else if (iGlyph == 23680)
			{
				// Drawn 3 px left with 3 px less advance, matching glyphAdvance so measuring and
				// drawing agree.
				g.drawImage(img, x - 3, y, Graphics.TOP | Graphics.LEFT);
				advance = img.getWidth() - 3;
			}
			else if (iGlyph == 23690)
			{
				try
				{
				   	// For the first token previousIndex is -1, so this throws and previous stays
				   	// -1, selecting the default offset.
				   	previous = Integer.parseInt(tokens.elementAt(previousIndex).toString());

				}
				catch(Exception e) {}
				
				if (previous == 2325 || previous == 2347)
				{
					g.drawImage(img, x - 10, y + 13, Graphics.TOP | Graphics.LEFT);
				}
				else
				{
					g.drawImage(img, x - 6, y + 13, Graphics.TOP | Graphics.LEFT);
				}
				advance = 0;
			}
			else if (iGlyph == 23700)
			{
				try
				{
				   	previous = Integer.parseInt(tokens.elementAt(previousIndex).toString());
				}
				catch(Exception e) {}

				if (previous == 2325 || previous == 2347)
				{
					g.drawImage(img, x - 7, y + 13, Graphics.TOP | Graphics.LEFT);
				}
				else
				{
					g.drawImage(img, x - 3, y + 13, Graphics.TOP | Graphics.LEFT);
				 }
				advance = 0;
			}
			else if (iGlyph == 23750 || iGlyph == 23760)
			{
				try
				{
				   	previous = Integer.parseInt(tokens.elementAt(previousIndex).toString());
				}
				catch(Exception e) {}

				if (previous == 2325 || previous == 2347)
				{
					g.drawImage(img, x - 10, y, Graphics.TOP | Graphics.LEFT);
				}		
				else
				{
					g.drawImage(img, x - 6, y, Graphics.TOP | Graphics.LEFT);
				}
				advance = 0;
			}
			else if (iGlyph >= 23770 && iGlyph <= 23800)
			{
				g.drawImage(img, x - 2, y, Graphics.TOP | Graphics.LEFT);
				advance = img.getWidth() - 2;
			}
			else if (iGlyph == 23810)
			{
				try
				{
				   	previous = Integer.parseInt(tokens.elementAt(previousIndex).toString());
				}
				catch(Exception e) {}
				
				if (previous == 2325 || previous == 2347)
				{
					g.drawImage(img, x - 7, y + 13, Graphics.TOP | Graphics.LEFT);
				}
				else
				{
					g.drawImage(img, x - 4, y + 13, Graphics.TOP | Graphics.LEFT);
				}
				advance = 0;
			}
			else if (iGlyph == 23521)
			{
				try
				{
				   	previous = Integer.parseInt(tokens.elementAt(previousIndex).toString());
				}
				catch(Exception e) {}
				
				if (previous == 2325 || previous == 2347)
				{
					g.drawImage(img, x - 10, y + 10, Graphics.TOP | Graphics.LEFT);
				}
				else
				{
					g.drawImage(img, x - 6, y + 10, Graphics.TOP | Graphics.LEFT);
				}	
				advance = 0;
			}
			else if (iGlyph == 23522)
			{
				try
				{
					previous = Integer.parseInt(tokens.elementAt(previousIndex).toString());
				}
				catch(Exception e) {}
				
				if (previous == 2325 || previous == 2347)
				{
					g.drawImage(img, x - 7, y, Graphics.TOP | Graphics.LEFT);
				}
				else
				{
					g.drawImage(img, x - 3, y, Graphics.TOP | Graphics.LEFT);
				}
				advance = 0;
			}
			else if (iGlyph == 23525)
			{
				g.drawImage(img, x - 6, y + 13, Graphics.TOP | Graphics.LEFT);
				advance = 0;
			}
			else if (iGlyph == 23710)
			{
				g.drawImage(img, x - 3, y + 13, Graphics.TOP | Graphics.LEFT);
				advance = 0;
			}
			else if (iGlyph == 23060)
			{
				try
				{
				   	previous = Integer.parseInt(tokens.elementAt(previousIndex).toString());
				}
				catch(Exception e) {}

				// A base glyph or a merged ligature 2419..2422 before the sign moves it 3 px left.
				if ((previous != -1) && (previous >= 2325 && previous <= 2361) || (previous >= 2419 && previous <= 2422))
				{
					g.drawImage(img, x - 3, y + 1, Graphics.TOP | Graphics.LEFT);
					advance = 0;
				}
				else if ((previous >= 23660 && previous <= 23700) || (previous >= 23750 && previous <= 23760) || (previous >= 23780 && previous <= 23800))
				{
					g.drawImage(img, x - 1, y + 1, Graphics.TOP | Graphics.LEFT);
					advance = 0;
				}
				else if ((previous != -1) && (previous >= 2309 && previous <= 2324))
				{
					g.drawImage(img, x - 2, y + 1, Graphics.TOP | Graphics.LEFT);
					advance = 0;
				}
				else
				{
					g.drawImage(img, x - 2, y + 1, Graphics.TOP | Graphics.LEFT);
					advance = 0;
				}
			}
			else if (iGlyph >= 23250 && iGlyph <= 23610)
			{
				g.drawImage(img, x, y, Graphics.TOP | Graphics.LEFT);
				advance = img.getWidth() - 1;
			}
			else if (iGlyph >= 97 && iGlyph <= 122)
			{
				// Lowercase images are bottom-anchored at y+13 so different heights share a
				// baseline. The second group is anchored 2 px lower; together the two lists cover
				// every code from 97 to 122.
				if ((iGlyph >= 97 && iGlyph <= 102) || (iGlyph >= 104 && iGlyph <= 105) || (iGlyph >= 107 && iGlyph <= 111) || (iGlyph >= 114 && iGlyph <= 120) || (iGlyph == 122))
				{
					g.drawImage(img, x, y + 13, Graphics.BOTTOM | Graphics.LEFT);
					advance = img.getWidth();
				}
				else if (iGlyph == 103 || iGlyph == 106 || iGlyph == 112 || iGlyph == 113 || iGlyph == 121)
				{
					g.drawImage(img, x, y + 15, Graphics.BOTTOM | Graphics.LEFT);
					advance = img.getWidth();
				}
			}
			else
			{
				g.drawImage(img, x, y, Graphics.TOP | Graphics.LEFT);
				advance = img.getWidth();
			}

      	}
      	catch (Exception e) {}

		return advance;
	}
	
	/**
	 * Returns the advance drawGlyph would use for a token, read from glyphWidths instead of the
	 * image. A missing width entry throws inside the try and yields 0.
	 */
	private int glyphAdvance(int iGlyph) 
	{
		Integer mapping = new Integer(iGlyph);
		int advance = 0;
		
		try
		{
			if ((iGlyph >= 2325 && iGlyph <= 2361) || (iGlyph >= 23423 && iGlyph <= 23426) || (iGlyph >= 23428 && iGlyph <= 23429))
			{
				advance = Integer.parseInt(glyphWidths.get(mapping).toString());
			}
			else if (iGlyph == 23660)
			{
				advance = Integer.parseInt(glyphWidths.get(mapping).toString());
			}
			else if (iGlyph == 23670)
			{
				advance = 5;
			}
			else if (iGlyph == 23671)
			{
				advance = 5;
			}
			else if (iGlyph == 23680)
			{
				advance = Integer.parseInt(glyphWidths.get(mapping).toString()) - 3;
			}
			else if (iGlyph == 23690)
			{
				advance = 0;
			}
			else if (iGlyph == 23700)
			{
				advance = 0;
			}
			else if (iGlyph == 23750 || iGlyph == 23760)
			{
				advance = 0;
			}
			else if (iGlyph >= 23770 && iGlyph <= 23800)
			{
				advance = Integer.parseInt(glyphWidths.get(mapping).toString()) - 2;
			}
			else if (iGlyph == 23810)
			{
				advance = 0;
			}
			else if (iGlyph == 23521)
			{
				advance = 0;
			}
			else if (iGlyph == 23522)
			{
				advance = 0;
			}
			else if (iGlyph == 23525)
			{
				advance = 0;
			}
			else if (iGlyph == 23060)
			{
				advance = 0;
			}
			else if (iGlyph == 23710)
			{
				advance = 0;
			}
			else if (iGlyph >= 23250 && iGlyph <= 23610)
			{
  				advance = Integer.parseInt(glyphWidths.get(mapping).toString()) - 1;
			}
			else
			{
				advance = Integer.parseInt(glyphWidths.get(mapping).toString());
			}
		}
		catch (Exception e) {}

		return advance;
	}

	/**
	 * Public entry point: records the mode flags and wrap width, then renders. The returned image
	 * is null if building failed. Flags and width persist in fields until the next call.
	 */
	public final synchronized Image renderText(String nativeString, boolean plainText, boolean colorKeyed, boolean narrow)
	{

		this.plainText = plainText;
		this.colorKeyed = colorKeyed;
		if(narrow) {
			// A narrow render takes 31 px off the wrap width. The value stays in maxWidth until the
			// next call.
			maxWidth = (short) (canvas.getWidth() - 31);
		}
		else {
			maxWidth = (short) canvas.getWidth();
		}

		layoutText(nativeString);
	
		return renderedImage;
	}
	
	/**
	 * Keeps only pixels exactly equal to the top-left pixel of /fonts/23060.png and makes every
	 * other pixel fully transparent. If that image fails to load, getRGB on null throws into
	 * layoutText's catch.
	 */
	private static Image isolateColor(Image image)
	{
		Image testImage = null;
		int width = 0;
		int height = image.getHeight();
		int[] rgbData = new int[(width = image.getWidth()) * height];
		image.getRGB(rgbData, 0, width, 0, 0, width, height);
		int templateColor = 0;
		int[] templateData = new int[1];
		
		try {testImage = Image.createImage("/fonts/23060.png");}catch(Exception e){}
		testImage.getRGB(templateData, 0, 1, 0, 0, 1, 1);

		templateColor = templateData[0];

		// keep only pixels matching the template color, clear the rest
		for (int i = 0; i < rgbData.length; i++)
		{
			if (rgbData[i] != templateColor)
			{
				rgbData[i] = 0x00000000;
			}
		}

		// processAlpha is true, so the zeroed pixels stay transparent in the new image.
		return Image.createRGBImage(rgbData, width, height, true);
	}

	/**
	 * Converts the input into decimal code-point tokens appended to the tokens field. Each
	 * decision looks at the last token already added. Variants get a trailing "0", and one sign is
	 * inserted ahead of its base.
	 */
	private void parseTokens(String nativeString)
	{
		String s1 = nativeString.trim();
		Vector tempTokens = new Vector();
		char[] tempChars;

		if (!plainText)
		{
			String sSub = null;

			// Each pass takes the four hex digits after the next backslash-u and drops them from
			// s1. A space right after them adds "20", which parses as hex 32. For example an input
			// of two escaped characters separated by a space yields ["0915","20","0916"], then
			// 2325, 32, 2326.
			while (s1.length() != 0)
			{
				sSub = s1.substring(s1.indexOf("\\u") + 2, s1.indexOf("\\u") + 6);

				if (sSub.length() != 0)
				{
					tempTokens.addElement(sSub);
				}

				s1 = s1.substring(s1.indexOf("\\u") + 6);

				if (s1.length() != 0 && s1.substring(0, 1).equals(" "))
				{
					tempTokens.addElement("20");
				}
			}

			// In escape mode this array only supplies the loop count; values come from tempTokens.
			tempChars = new char[tempTokens.size()];
		}
		else
		{
			tempChars = s1.toCharArray();
		}

		String tempString;
      	int previousGlyph = -1;
      	int tempGlyph = -1;

      	for (int o = 0 ; o < tempChars.length; o++)
      	{
		   	if (plainText)
		   	{
		   		tempGlyph = tempChars[o];
		   	}
		   	else
		   	{ 
		   	  	tempString = tempTokens.elementAt(o).toString();
		   		tempGlyph = Integer.valueOf(tempString, 16).intValue();
		   	}

			if ((tempGlyph >= 2325) && (tempGlyph <= 2361))
			{
				try
				{
					previousGlyph = Integer.parseInt(tokens.lastElement().toString());
				}
				catch (Exception e) {}

				// A base after 23810 replaces it, and the token before gets a "0" appended. For
				// example [...,"2325","23810"] plus 2326 becomes [...,"23250","2326"].
				if (previousGlyph != -1 && previousGlyph == 23810)
				{
					tempString = tokens.elementAt(tokens.size() - 2).toString();
					tokens.setElementAt(tempString + "0", tokens.size() - 2);
					tokens.setElementAt(Integer.toString(tempGlyph), tokens.size() - 1);
				}
				else
				{
					tokens.addElement(Integer.toString(tempGlyph));
				}
			}
			else if (tempGlyph == 2366)
			{
				try
				{
					previousGlyph = Integer.parseInt(tokens.lastElement().toString());
				}
				catch (Exception e) {}

				// After a base glyph the sign becomes its attached variant "23660"; otherwise it
				// stays standalone as "2366".
				if (previousGlyph != -1 && previousGlyph >= 2325 && previousGlyph <= 2361 && tempChars[o - 1] != '\u5c6c')
				{
					tokens.addElement(tempGlyph + "0");
				}
				else
				{
					tokens.addElement(Integer.toString(tempGlyph));
				}
			}
			else if (tempGlyph == 2367)
			{
				try
				{
					previousGlyph = Integer.parseInt(tokens.lastElement().toString());
				}
				catch (Exception e) {}

				// This sign is inserted before its base instead of after it. The scan steps back
				// over any variants 23250..23610 right before the base so it lands ahead of the
				// whole cluster: ["23250","2326"] plus 2367 gives ["23670","23250","2326"]. After
				// 2325, 2352 or 2347 the key 23671 is used.
				if (previousGlyph == 2325 || previousGlyph == 2352 || previousGlyph == 2347)
				{
					int tempIndex = tokens.size() - 1;
					int tempCounter = tokens.size() - 2;

					while (tempCounter >= 0)
					{
						previousGlyph = Integer.parseInt(tokens.elementAt(tempCounter).toString());

						if (previousGlyph >= 23250 && previousGlyph <= 23610)
						{
							tempIndex--;
							tempCounter--;
						}
						else
						{
							break;
						}
					}
					tokens.insertElementAt("23671", tempIndex);
				}
				else
				{
					if (previousGlyph >= 2325 && previousGlyph <= 2361)
					{
						int tempIndex = tokens.size() - 1;
						int tempCounter = tokens.size() - 2;
						
						while (tempCounter >= 0)
						{
							previousGlyph = Integer.parseInt(tokens.elementAt(tempCounter).toString());

							if (previousGlyph >= 23250 && previousGlyph <= 23610)
							{
								tempIndex--;
								tempCounter--;
							}
							else
							{
								break;
							}
						}
						tokens.insertElementAt("23670", tempIndex);
					}
					else
					{
						tokens.addElement(Integer.toString(tempGlyph));
					}
				}
			}
			else if (tempGlyph == 2368)
			{
				try
				{
					previousGlyph = Integer.parseInt(tokens.lastElement().toString());
				}
				catch (Exception e) {}

				if (previousGlyph != -1 && previousGlyph >= 2325 && previousGlyph <= 2361 && tempChars[o - 1] != '\u5c6c')
				{
					tokens.addElement(tempGlyph + "0");
				}
				else
				{
					tokens.addElement(Integer.toString(tempGlyph));
				}
			}
			else if (tempGlyph == 2369 || tempGlyph == 2370)
			{
				try
				{
					previousGlyph = Integer.parseInt(tokens.lastElement().toString());
				}
				catch (Exception e) {}

				if (previousGlyph != -1 && previousGlyph >= 2325 && previousGlyph <= 2361 && tempChars[o - 1] != '\u5c6c')
				{
					tokens.addElement(tempGlyph + "0");
				}
				else					
				{
					tokens.addElement(Integer.toString(tempGlyph));
				}
			}
			else if (tempGlyph == 2375 || tempGlyph == 2376)
			{
				try
				{
					previousGlyph = Integer.parseInt(tokens.lastElement().toString());
				}
				catch (Exception e) {}

				if (previousGlyph != -1 && previousGlyph >= 2325 && previousGlyph <= 2361 && tempChars[o - 1] != '\u5c6c')
				{
					tokens.addElement(tempGlyph + "0");
				}
				else					
				{
					tokens.addElement(Integer.toString(tempGlyph));
				}
			}
			else if (tempGlyph >= 2377 && tempGlyph <= 2380)
			{
				try
				{
					previousGlyph = Integer.parseInt(tokens.lastElement().toString());
				}
				catch (Exception e) {}

				if (previousGlyph != -1 && previousGlyph >= 2325 && previousGlyph <= 2361 && tempChars[o - 1] != '\u5c6c')
				{
					tokens.addElement(tempGlyph + "0");
				}
				else					
				{
					tokens.addElement(Integer.toString(tempGlyph));
				}
			}
			else if (tempGlyph == 2371)
			{
				try
				{
					previousGlyph = Integer.parseInt(tokens.lastElement().toString());
				}
				catch (Exception e) {}

				// Unlike the neighbouring branches, this one depends only on the last token, with
				// no check of the preceding input character.
				if (previousGlyph != -1 && previousGlyph >= 2325 && previousGlyph <= 2361)
				{
					tokens.addElement(tempGlyph + "0");
				}
				else					
				{
					tokens.addElement(Integer.toString(tempGlyph));
				}
			}
			else if (tempGlyph == 2381)
			{
				try
				{
					previousGlyph = Integer.parseInt(tokens.lastElement().toString());
				}
				catch (Exception e) {}

				if (previousGlyph != -1 && previousGlyph >= 2325 && previousGlyph <= 2361 && tempChars[o - 1] != '\u5c6c')
				{
					tokens.addElement(tempGlyph + "0");
				}
				else					
				{
					tokens.addElement(Integer.toString(tempGlyph));
				}
			}
			else if (tempGlyph == 32)
			{
				tokens.addElement(Integer.toString(tempGlyph));
			}
			else if (tempGlyph >= 2308 && tempGlyph <= 2324)
			{
				tokens.addElement(Integer.toString(tempGlyph));
			}
			else if (tempGlyph == 2306)
			{
				try
				{
					previousGlyph = Integer.parseInt(tokens.lastElement().toString());
				}
				catch (Exception e) {}

				// 2306 takes its variant after a base, after a listed attached sign or after
				// 2309..2324. In those cases it becomes the zero-advance "23060" that drawGlyph
				// offsets by the preceding token.
				if (((previousGlyph != -1) && ((previousGlyph >= 2325 && previousGlyph <= 2361))) || ((previousGlyph >= 23660 && previousGlyph <= 23700) || (previousGlyph >= 23750 && previousGlyph <= 23760) || (previousGlyph >= 23780 && previousGlyph <= 23800 )))
				{
					tokens.addElement(tempGlyph + "0");
				}
				else if (previousGlyph != -1 && previousGlyph >= 2309 && previousGlyph <= 2324)
				{
					tokens.addElement(tempGlyph + "0");
				}
				else
				{
					tokens.addElement(Integer.toString(tempGlyph));
				}
			}
			else
			{
				// Any other code point, including ASCII, is added unchanged; its glyph must exist
				// in glyphImages or it draws nothing.
				tokens.addElement(Integer.toString(tempGlyph));
			}
		}
  	}
	
}
