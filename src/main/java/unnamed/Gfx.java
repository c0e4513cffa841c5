/*
 * Turns sprite, image, shape and text requests into queued draw items, then draws them in one pass
 * per frame, sorted by depth and shifted by the hero's camera. Each queue method checks visibility
 * and writes one slot of a set of 1300-entry parallel arrays. enqueue() then records the current
 * clip and appends the slot to drawOrder, and drawQueue(Graphics) sorts, draws and resets the
 * queue. Images are loaded lazily by resource id into frameImages, from plain PNGs, palette files
 * or indexed resource packs read through one shared stream. Optional tracking collects the ids
 * used by sprites so that flushQueue can later load them in ascending file order.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Gfx implements Resources
{
	/**
	 * Config tables keyed by asset path; emptied entirely whenever free heap drops below 51200
	 * bytes at lookup time.
	 */
	private static Hashtable tableCache=new Hashtable();
	/**
	 * Template sprites keyed by sprite path; callers always receive a copy, never the cached
	 * instance, so changes to a returned sprite don't reach the template.
	 */
	private static Hashtable spriteCache=new Hashtable();
	/**
	 * Read once when the class initialises, so it holds whatever GameScreen.mapData referenced at that
	 * moment.
	 */
	private static TileMap2 viewport=GameScreen.mapData;
	/**
	 * One row per image resource. Slot 0 holds the whole image, and a row of length 10 means the
	 * image has not been split. splitFrames replaces a row with tileCount*8 slots: the plain tiles
	 * first, then one block of tileCount slots per transform value.
	 */
	private static Image[][] frameImages=new Image[Resources.imageNames.length][10];
	private static Image[] queuedImages;
	private static short clipX;
	private static short clipY;
	private static short clipWidth;
	private static short clipHeight;
	/**
	 * Indexed by the small anchor code stored per item, giving the anchor value passed to
	 * drawString and drawRegion in drawQueue; codes must stay within 0..6.
	 */
	private static int[] stringAnchors={20,24,17,
                 3,36,40, 33};
	
	/**
	 * Next free slot in the parallel arrays; enqueue wraps it from 1300 back to 0.
	 */
	private static int queueIndex=0;
	/**
	 * Slot numbers in queue order for the current frame, sorted by zOrders in drawQueue; drawCount
	 * counts the valid entries.
	 */
	private static int[] drawOrder=new int[1300];
	private static short drawCount=0;
	
	private static boolean clipEnabled=false;
	private static short[] clipXs;
	private static short[] clipYs;
	private static short[] clipWidths;
	private static short[] clipHeights;
	private static short[] offsetXs;
	private static short[] offsetYs;
	private static short[] sizeWs;
	private static short[] sizeHs;
	private static short[] posXs;
	private static short[] posYs;
	private static short[] rectWidths;
	private static short[] rectHeights;
	private static short[] arcStarts;
	private static short[] arcAngles;
	private static short[] zOrders;
	private static short[] imageIndexes;
	private static byte[] anchors;
	private static byte[] transforms;
	private static boolean[] filled;
	private static int[] colors;
	private static String[] texts;
	private static byte[] itemTypes;
	
	/**
	 * Shared pack stream. It stays open between loads from the same pack so forward reads can
	 * continue, and resourcePos records the data offset already reached.
	 */
	private static DataInputStream resourceStream;
	private static String currentResource="";
	private static int resourcePos=0;
	/**
	 * Per pack name, the end offset of each entry's data, parsed from the header the first time
	 * the pack is opened.
	 */
	private static Hashtable resourceOffsets=new Hashtable();
	private static boolean[] spriteActive=new boolean[Resources.imageNames.length];
	private static boolean trackingActive;

	/**
	 * Allocates every per-item array at the full 1300 slots up front, so queueing a draw item
	 * never allocates.
	 */
	static
	{
		clipXs=new short[1300];
		clipYs=new short[1300];
		clipWidths=new short[1300];
		clipHeights=new short[1300];
		queuedImages=new Image[1300];
		offsetXs=new short[1300];
		offsetYs=new short[1300];
		sizeWs=new short[1300];
		sizeHs=new short[1300];
		posXs=new short[1300];
		posYs=new short[1300];
		rectWidths=new short[1300];
		rectHeights=new short[1300];
		arcStarts=new short[1300];
		arcAngles=new short[1300];
		zOrders=new short[1300];
		imageIndexes=new short[1300];
		anchors=new byte[1300];
		transforms=new byte[1300];
		filled=new boolean[1300];
		colors=new int[1300];
		texts=new String[1300];
		itemTypes=new byte[1300];
	}
	
	/**
	 * Returns the cached table for the path, loading and caching it on a miss; the whole cache is
	 * dropped first when memory is low.
	 */
	public static Config getTable(String assetPath)
	{
		if(Runtime.getRuntime().freeMemory()<51200L)
			tableCache.clear();
		if(tableCache.containsKey(assetPath))
			return(Config)tableCache.get(assetPath);
		else
		{
			Config table=new Config();
			table.load(assetPath);
			tableCache.put(assetPath,table);
			return table;
		}
	}
	
	/**
	 * Failures are reported through a tip and the stack trace, and then null is returned instead
	 * of throwing.
	 */
	public static Actor loadScript(String scriptName,Listener owner)
	{
		Actor script=null;
		try
		{
			script=SceneManager.getInstance().loadScript(scriptName,owner);
		}
		catch(Exception err)
		{
			GameCanvas.showTip("载入脚本错误:" +scriptName);
			err.printStackTrace();
		}
		return script;
	}
	
	/**
	 * A null source yields null; otherwise a fresh non-tiled sprite is built from the source's
	 * sprite and image paths.
	 */
	public static Sprite copySprite(Sprite source)
	{
		Sprite copy=null;
		if(source!=null)
			copy=loadSprite(source.spritePath,source.pngPath,false);
		return copy;
	}
	
	public static Sprite loadSprite(String spritePath,String pngFile)
	{
		return loadSprite(spritePath,pngFile,false);
	}
	
	/**
	 * On a cache hit the template is copied and its image is swapped if pngFile differs. Tiled
	 * sprites then cut their image into per-part tiles, while non-tiled ones need their image row
	 * restored to the unsplit 10-slot form and are recorded for tracking. On a miss the sprite is
	 * loaded and cached and a copy is returned, and any exception yields null after a tip.
	 */
	public static Sprite loadSprite(String spritePath,String pngFile,boolean tiled)
	{
		if(Runtime.getRuntime().freeMemory()<51200L)
			spriteCache.clear();
		Sprite sprite=null;
		if(spriteCache.containsKey(spritePath))
		{
			sprite=new Sprite((Sprite)spriteCache.get(spritePath));
			if(!sprite.pngPath.equals(pngFile))
				sprite.setImage(pngFile);
			if(tiled)
			{
				sprite.batchMode=true;
				splitFrames(sprite.imageId,sprite.partRects);
			}
			else
			{
				if(frameImages[sprite.imageId].length!=10)
					clearFrames(sprite.imageId);
				trackSprite(pngFile);
			}
		}
		else
			try
			{
				sprite=new Sprite();
				sprite.batchMode=tiled;
				sprite.load(spritePath,pngFile);
				if(!tiled)
				{
					if(frameImages[sprite.imageId].length!=10)
						clearFrames(sprite.imageId);
					trackSprite(pngFile);
				}
				spriteCache.put(spritePath,sprite);
				sprite=new Sprite(sprite);
			}
			catch(Exception err)
			{
				GameCanvas.showTip("Resource getKSprite wrong sprite : " +spritePath+" png:" +pngFile);
				err.printStackTrace();
				sprite=null;
			}
		return sprite;
	}
	
	/**
	 * Every item queued after this call, until resetClip, is drawn inside this rectangle; enqueue
	 * copies the values into the item's slot.
	 */
	public static void setClip(int originX,int originY,int regionW,int regionH)
	{
		clipEnabled=true;
		clipX=(short)originX;
		clipY=(short)originY;
		clipWidth=(short)regionW;
		clipHeight=(short)regionH;
	}
	
	public static void resetClip()
	{
		clipEnabled=false;
	}
	
	/**
	 * The Image object itself is stored, as a type-7 item, instead of a resource id; drawQueue
	 * drops these references after drawing.
	 */
	public static void drawImage(Image src,int x,int y,int anchor,int frameIdx,int z)
	{
		int iw=src.getWidth();
		int ih=src.getHeight();
		if(!isOnScreen(x,y,iw,ih,anchor))
			return;
		queuedImages[queueIndex]=src;
		posXs[queueIndex]=(short)x;
		posYs[queueIndex]=(short)y;
		offsetXs[queueIndex]=0;
		offsetYs[queueIndex]=0;
		sizeWs[queueIndex]=(short)iw;
		sizeHs[queueIndex]=(short)ih;
		anchors[queueIndex]=(byte)anchor;
		transforms[queueIndex]=0;
		zOrders[queueIndex]=(short)z;
		itemTypes[queueIndex]=7;
		enqueue();
	}
	
	public static void queueEffect(int spriteId,int x,int y,int anchor,int regionY,int width,int height,int z)
	{
		drawRegion(143,x,y,0,regionY,30,12,
			0,0,2000);
	}
	
	/**
	 * Queues the whole image as a type-5 region with no transform at depth 2000. The image is
	 * loaded now if needed so that its size is known.
	 */
	public static void blitImage(int resourceId,int x,int y,int anchor)
	{
		int w=loadImageById(resourceId,true).getWidth();
		drawRegion(resourceId,x,y,0,0,w,
			loadImageById(resourceId,true).getHeight(),
			anchor,0,2000);
	}
	
	public static void drawImage(int resourceId,int x,int y,int anchor,int effect,int z)
	{
		int w=loadImageById(resourceId,true).getWidth();
		drawRegion(resourceId,x,y,0,0,w,
			loadImageById(resourceId,true).getHeight(),
			anchor,effect,z);
	}
	
	public static void drawLine(int x1,int y1,int x2,int y2,int lineStyle,int clr,int z)
	{
		// The box from the start point to the end point is tested.
		if(!isOnScreen(x1,y1,x2-x1,y2-y1,0))
			return;
		itemTypes[queueIndex]=3;
		posXs[queueIndex]=(short)x1;
		posYs[queueIndex]=(short)y1;
		// The end point goes in the width and height arrays; drawQueue subtracts the camera from
		// it separately.
		rectWidths[queueIndex]=(short)x2;
		rectHeights[queueIndex]=(short)y2;
		anchors[queueIndex]=0;
		colors[queueIndex]=clr;
		zOrders[queueIndex]=(short)z;
		enqueue();
	}
	
	/**
	 * Queues part of an image resource. The image is looked up by id only when drawn, so it must
	 * still be loadable at drawQueue time.
	 */
	public static void drawRegion
		(int sprIdx,int x,int y,int regionX,int regionY,int regionW,int regionH,
		int anchor,int effect,int z)
	{
		if(!isOnScreen(x,y,regionW,regionH,anchor))
			return;
		imageIndexes[queueIndex]=(short)sprIdx;
		posXs[queueIndex]=(short)x;
		posYs[queueIndex]=(short)y;
		offsetXs[queueIndex]=(short)regionX;
		offsetYs[queueIndex]=(short)regionY;
		sizeWs[queueIndex]=(short)regionW;
		sizeHs[queueIndex]=(short)regionH;
		anchors[queueIndex]=(byte)anchor;
		transforms[queueIndex]=(byte)effect;
		zOrders[queueIndex]=(short)z;
		itemTypes[queueIndex]=5;
		enqueue();
	}
	
	/**
	 * Stores the tile index in offsetXs. filled=false makes drawQueue ask getFrame for a
	 * pre-transformed tile and then draw it with no transform.
	 */
	public static void queueTiledSprite
		(int sprIdx,int x,int y,int frameIdx,int regionW,int regionH,
		int drawW,int transform,int z,boolean flip)
	{
		if(!isOnScreen(x,y,regionW,regionH,0))
			return;
		imageIndexes[queueIndex]=(short)sprIdx;
		posXs[queueIndex]=(short)x;
		posYs[queueIndex]=(short)y;
		offsetXs[queueIndex]=(short)frameIdx;
		sizeWs[queueIndex]=(short)regionW;
		sizeHs[queueIndex]=(short)regionH;
		anchors[queueIndex]=0;
		transforms[queueIndex]=(byte)transform;
		zOrders[queueIndex]=(short)z;
		itemTypes[queueIndex]=6;
		filled[queueIndex]=false;
		enqueue();
	}
	
	public static void queueRect
		(byte style,int x,int y,int w,int h,boolean fill,int anchor,
		int clr,int z)
	{
		// Type-1 item; drawQueue applies the anchor by moving the corner (see the rectangle cases
		// there).
		if(!isOnScreen(x,y,w,h,anchor))
			return;
		itemTypes[queueIndex]=1;
		posXs[queueIndex]=(short)x;
		posYs[queueIndex]=(short)y;
		rectWidths[queueIndex]=(short)w;
		rectHeights[queueIndex]=(short)h;
		anchors[queueIndex]=(byte)anchor;
		colors[queueIndex]=clr;
		filled[queueIndex]=fill;
		zOrders[queueIndex]=(short)z;
		enqueue();
	}
	
	/**
	 * Text items skip the visibility test, so they are always queued.
	 */
	public static void drawString(String str,int x,int y,int anchor,int clr,int z)
	{
		itemTypes[queueIndex]=4;
		texts[queueIndex]=str;
		posXs[queueIndex]=(short)x;
		posYs[queueIndex]=(short)y;
		offsetXs[queueIndex]=0;
		offsetYs[queueIndex]=0;
		sizeWs[queueIndex]=0;
		sizeHs[queueIndex]=0;
		anchors[queueIndex]=(byte)anchor;
		colors[queueIndex]=clr;
		zOrders[queueIndex]=(short)z;
		enqueue();
	}
	
	public static void queueStringAligned(String str,int x,int y,int alignX,int alignY,
		int maxW,int maxH,int anchor,int clr,int z)
	{
		itemTypes[queueIndex]=4;
		texts[queueIndex]=str;
		posXs[queueIndex]=(short)x;
		posYs[queueIndex]=(short)y;
		offsetXs[queueIndex]=(short)alignX;
		offsetYs[queueIndex]=(short)alignY;
		sizeWs[queueIndex]=(short)maxW;
		sizeHs[queueIndex]=(short)maxH;
		anchors[queueIndex]=(byte)anchor;
		colors[queueIndex]=clr;
		zOrders[queueIndex]=(short)z;
		enqueue();
	}
	
	/**
	 * Returns null, after printing the stack trace, when the PNG cannot be created.
	 */
	private static Image loadPng(String pngFile)
	{
		try
		{
			return Image.createImage("/" +pngFile +".png");
		}
		catch(Exception err)
		{
			err.printStackTrace();
		}
		return null;
	}
	
	/**
	 * Reuses the open stream when the same pack is asked for again. Otherwise it closes the open
	 * stream, opens the pack, resets resourcePos to 0 and consumes the header, leaving the stream
	 * at the start of entry data.
	 */
	private static void openResource(String resourceName)
	{
		if(resourceStream!=null && currentResource.equals(resourceName))
			return;
		if(resourceStream!=null)
			try
			{
				resourceStream.close();
			}
			catch(IOException err)
			{
				err.printStackTrace();
			}
		resourceStream=new DataInputStream("a".getClass().getResourceAsStream("/" +resourceName));
		currentResource=resourceName;
		resourcePos=0;
		readHeader(resourceStream);
	}
	
	// Reads the entry table of a packed resource; offsets are cached per resource name.
	private static int readHeader(DataInputStream stream)
	{
		try
		{
			int count=stream.readByte();
			int headerSize=stream.readShort();
			if(!resourceOffsets.containsKey(currentResource))
			{
				int[] offsets=new int[count];
				for(int i=0;i<count;i++)
				{
					stream.readUTF();
					offsets[i]=stream.readInt();
				}
				resourceOffsets.put(currentResource,offsets);
			}
			else
			{
				// The count byte and the size short, 1 + 2 = 3 bytes, have already been read, so
				// only the rest of the header is skipped.
				stream.skip(headerSize-3);
			}
			return headerSize;
		}
		catch(IOException err)
		{
			err.printStackTrace();
			return 0;
		}
	}
	
	/**
	 * The reference is split on '|': field 1 picks the pack file, field 2 the entry index and
	 * field 3 an imageNames entry whose own field 2 gives the index of the image data. The stream
	 * is always reopened. The entry's length-prefixed block is read first, then the image data is
	 * read into a buffer sized for the PNG header, data and footer.
	 */
	private static Image loadPacked(String ref)
	{
		String[] parts=GameUtils.splitString(ref,'|');
		String resourceName=Resources.resourceFiles[Integer.parseInt(parts[1])];
		int spriteIndex=Integer.parseInt(parts[2]);
		int metaIndex=Integer.parseInt(parts[3]);
		// Clearing the name forces openResource to close the stream and reopen the pack from its start.
		currentResource="";
		openResource(resourceName);
		try
		{
			int[] offsets=(int[])resourceOffsets.get(currentResource);
			if(spriteIndex>0 && resourcePos<offsets[spriteIndex-1])
				resourceStream.skip(offsets[spriteIndex-1]);
			resourceStream.readUTF();
			resourceStream.readInt();
			int shapeSize=resourceStream.readInt();
			byte[] shapeBytes=new byte[shapeSize];
			resourceStream.read(shapeBytes,0,shapeBytes.length);
			resourcePos=offsets[spriteIndex];
			String[] meta=GameUtils.splitString(Resources.imageNames[metaIndex],'|');
			int dataIndex=Integer.parseInt(meta[2]);
			// Entry length is the difference of neighbouring end offsets; entry 0 runs from the
			// data start. For example, offsets {120,300} give 180 bytes for entry 1.
			int dataLen=dataIndex!=0?offsets[dataIndex]-offsets[dataIndex-1]:offsets[dataIndex];
			byte[] imageData=new byte[Resources.pngHeader.length+Resources.pngFooter.length+dataLen];
			if(dataIndex>0 && resourcePos<offsets[dataIndex-1])
				resourcePos=(int)(resourcePos+resourceStream.skip(offsets[dataIndex-1]-resourcePos));
			resourceStream.read(imageData,Resources.pngHeader.length,dataLen);
			resourceStream.close();
			resourceStream=null;
			// Wrap the raw data in PNG header/footer and patch in the palette block at offset 41.
			System.arraycopy(Resources.pngHeader,0,imageData,0,Resources.pngHeader.length);
			System.arraycopy(Resources.pngFooter,0,imageData,Resources.pngHeader.length+dataLen,Resources.pngFooter.length);
			System.arraycopy(shapeBytes,0,imageData,41,shapeBytes.length);
			return Image.createImage(imageData,0,imageData.length);
		}
		catch(Exception err)
		{
			err.printStackTrace();
			return null;
		}
	}
	
	/**
	 * Reads entry spriteIndex of the pack named by field 1 of the reference and wraps it in the
	 * stored PNG header and footer. The stream only moves forward, so several loads from one pack
	 * must come in ascending entry order. The stream is closed only when closeAfterLoad is set.
	 */
	private static Image loadSegment(String ref,boolean closeAfterLoad)
	{
		String[] parts=GameUtils.splitString(ref,'|');
		String resourceName=Resources.resourceFiles[Integer.parseInt(parts[1])];
		int spriteIndex=Integer.parseInt(parts[2]);
		try
		{
			openResource(resourceName);
			int[] offsets=(int[])resourceOffsets.get(currentResource);
			int dataLen=spriteIndex!=0?offsets[spriteIndex]-offsets[spriteIndex-1]:offsets[spriteIndex];
			byte[] imageData=new byte[Resources.pngHeader.length+Resources.pngFooter.length+dataLen];
			// Skips only the gap after the data already read; when resourcePos has reached the
			// entry start, reading begins right there.
			if(spriteIndex>0 && resourcePos<offsets[spriteIndex-1])
				resourceStream.skip(offsets[spriteIndex-1]-resourcePos);
			resourceStream.read(imageData,Resources.pngHeader.length,dataLen);
			// Records how far the stream has advanced, so a later load from the same pack skips
			// only the remaining gap.
			resourcePos=offsets[spriteIndex];
			System.arraycopy(Resources.pngHeader,0,imageData,0,Resources.pngHeader.length);
			System.arraycopy(Resources.pngFooter,0,imageData,Resources.pngHeader.length+dataLen,Resources.pngFooter.length);
			Image result=Image.createImage(imageData,0,imageData.length);
			if(closeAfterLoad)
			{
				resourceStream.close();
				resourceStream=null;
			}
			return result;
		}
		catch(Exception err)
		{
			err.printStackTrace();
			return null;
		}
	}
	
	// Loads the listed images in ascending id order, closing the stream after the last one.
	public static void flushQueue(Vector actives)
	{
		int count=actives.size();
		short[] ordered=new short[count];
		for(int i=0;i<count;i++)
			ordered[i]=(short)Integer.parseInt(actives.elementAt(i).toString());
		// Sorted ascending so that entries of one pack are read in file order over the single
		// forward-only stream. For example, "7","3","5" load as 3, 5, 7, and only 7 closes the
		// stream.
		for(int i=1;i<count;i++)
			if(ordered[i]<ordered[i-1])
			{
				short current=ordered[i];
				int j=i-1;
				do
					ordered[j+1]=ordered[j];
				while(--j>=0 && current<ordered[j]);
				ordered[j+1]=current;
			}
		for(int i=0;i<ordered.length;i++)
			loadImageById(ordered[i],i==ordered.length-1);
		actives.removeAllElements();
		// Tracking ends here; enableTracking must be called again to collect ids for another pass.
		trackingActive=false;
	}
	
	public static void drawQueue(Graphics canvas)
	{
		// Insertion sort of the queued items by z order.
		for(int i=1;i<drawCount;i++)
			if(zOrders[drawOrder[i]]<zOrders[drawOrder[i-1]])
			{
				int idx=drawOrder[i];
				int j=i-1;
				do
					drawOrder[j+1]=drawOrder[j];
				while(--j>=0 && zOrders[idx]<zOrders[drawOrder[j]]);
				drawOrder[j+1]=idx;
			}
		int cameraX=0;
		int cameraY=0;
		// Items are queued in world coordinates; the hero's camera offset turns them into screen
		// coordinates.
		if(viewport!=null)
		{
			cameraX=viewport.viewX;
			cameraY=viewport.viewY;
		}
		for(int i=0;i<drawCount;i++)
		{
			int idx=drawOrder[i];
			int yPos=posYs[idx]-cameraY;
			int xPos=posXs[idx]-cameraX;
			// Each item carries its own clip from enqueue time, and the full screen is restored
			// after it is drawn.
			canvas.setClip(clipXs[idx],clipYs[idx],clipWidths[idx],clipHeights[idx]);
			switch(itemTypes[idx])
			{
				case 0:
					// Anchor codes move the corner: 4 aligns the bottom, 6 the bottom centre, and
					// 2 centres horizontally. For example, anchor 6 with a 40x10 rectangle at
					// (100,50) draws from (80,40).
					if(anchors[idx]==4)
						yPos-=rectHeights[idx];
					else if(anchors[idx]==6)
					{
						yPos-=rectHeights[idx];
						xPos-=rectWidths[idx]/2;
					}
					else if(anchors[idx]==2)
						xPos-=rectWidths[idx]/2;
					canvas.setColor(colors[idx]);
					if(filled[idx])
						canvas.fillRoundRect(xPos,yPos,rectWidths[idx],rectHeights[idx],arcStarts[idx],arcAngles[idx]);
					else
						canvas.drawRoundRect(xPos,yPos,rectWidths[idx],rectHeights[idx],arcStarts[idx],arcAngles[idx]);
					break;
				case 1:
					if(anchors[idx]==4)
						yPos-=rectHeights[idx];
					else if(anchors[idx]==6)
					{
						yPos-=rectHeights[idx];
						xPos-=rectWidths[idx]/2;
					}
					else if(anchors[idx]==2)
						xPos-=rectWidths[idx]/2;
					canvas.setColor(colors[idx]);
					if(filled[idx])
						canvas.fillRect(xPos,yPos,rectWidths[idx],rectHeights[idx]);
					else
						canvas.drawRect(xPos,yPos,rectWidths[idx],rectHeights[idx]);
					break;
				case 2:
					if(anchors[idx]!=0)
						yPos-=rectHeights[idx];
					canvas.setColor(colors[idx]);
					if(filled[idx])
						canvas.fillArc(xPos,yPos,rectWidths[idx],rectHeights[idx],arcStarts[idx],arcAngles[idx]);
					else
						canvas.drawArc(xPos,yPos,rectWidths[idx],rectHeights[idx],arcStarts[idx],arcAngles[idx]);
					break;
				case 3:
					canvas.setColor(colors[idx]);
					// The end point is also shifted by the camera, so the line keeps its world
					// position.
					canvas.drawLine(xPos,yPos,rectWidths[idx]-cameraX,rectHeights[idx]-cameraY);
					break;
				case 4:
					canvas.setColor(colors[idx]);
					canvas.drawString(texts[idx],xPos,yPos,stringAnchors[anchors[idx]]);
					break;
				case 5:
					drawImageById(canvas,imageIndexes[idx],xPos,yPos,
						offsetXs[idx],offsetYs[idx],sizeWs[idx],sizeHs[idx],
						stringAnchors[anchors[idx]],transforms[idx]);
					break;
				case 6:
					// getFrame returns a tile that is already transformed and cached, so
					// drawRegionClipped is told to ignore the transform.
					drawRegionClipped(canvas,
						getFrame(imageIndexes[idx],offsetXs[idx],transforms[idx],filled[idx]),
						xPos,yPos,0,0,sizeWs[idx],sizeHs[idx],
						stringAnchors[anchors[idx]],transforms[idx],filled[idx]);
					break;
				case 7:
					drawRegionClipped(canvas,queuedImages[idx],xPos,yPos,
						offsetXs[idx],offsetYs[idx],sizeWs[idx],sizeHs[idx],
						stringAnchors[anchors[idx]],transforms[idx],true);
					break;
				default:
					break;
			}
			canvas.setClip(0,0,GameCanvas.width,GameCanvas.height);
		}
		// Resets the queue for the next frame; the new array drops this frame's image references.
		queueIndex=0;
		drawCount=0;
		queuedImages=new Image[1300];
	}
	
	/**
	 * Skips empty regions and negative source offsets, then trims the region to the image. For
	 * example, width 64 with srcX 50 and regionW 30 becomes 14.
	 */
	public static void drawRegionClipped(Graphics canvas,Image src,int destX,int destY,
		int srcX,int srcY,int regionW,int regionH,int anchor,int transform,boolean useTransform)
	{
		if(regionW<=0 || regionH<=0 || srcX<0 || srcY<0)
			return;
		if(srcX+regionW>src.getWidth())
			regionW=src.getWidth()-srcX;
		if(srcY+regionH>src.getHeight())
			regionH=src.getHeight()-srcY;
		if(!useTransform)
			transform=0;
		canvas.drawRegion(src,srcX,srcY,regionW,regionH,transform,destX,destY,anchor);
	}
	
	public static void drawImageById(Graphics canvas,int resourceId,int destX,int destY,
		int srcX,int srcY,int regionW,int regionH,int anchor,int transform)
	{
		Image source=loadImageById(resourceId,true);
		drawRegionClipped(canvas,source,destX,destY,srcX,srcY,regionW,regionH,anchor,transform,true);
	}
	
	/**
	 * Normalises a path to its bare name: "/hero.png" becomes "hero", and a ".plte" suffix is
	 * removed first. A linear search then returns the index, or -1 after logging when the name is
	 * not found.
	 */
	public static short findResourceIndex(String imageName)
	{
		if(imageName.endsWith(".plte"))
			imageName=imageName.substring(0,imageName.length()-5);
		if(imageName.endsWith(".png"))
			imageName=imageName.substring(0,imageName.length()-4);
		if(imageName.startsWith("/"))
			imageName=imageName.substring(1,imageName.length());
		String trimmed=imageName.trim();
		for(int i=0;i<imageNames.length;i++)
			if(imageNames[i].equals(trimmed))
				return (short)i;
		System.out.println("[Cant Find String in Array] " +trimmed +"len" +trimmed.length());
		return -1;
	}
	
	public static Image loadImage(String name)
	{
		return loadImageById(findResourceIndex(name),true);
	}
	
	/**
	 * Caches the image in slot 0 of its row. The loader is chosen by imageTypes: 1 plain PNG, 2
	 * palette file, 4 pack segment, 5 packed entry; any other type stays null. closeAfterLoad is passed
	 * through as loadSegment's close flag.
	 */
	private static Image loadImageById(int resourceId,boolean closeAfterLoad)
	{
		Image image=frameImages[resourceId][0];
		if(image==null)
		{
			if(imageTypes[resourceId]==1)
				frameImages[resourceId][0]=loadPng(imageNames[resourceId]);
			else if(imageTypes[resourceId]==2)
				frameImages[resourceId][0]=loadPlteImage(imageNames[resourceId]);
			else if(imageTypes[resourceId]==4)
				frameImages[resourceId][0]=loadSegment(imageNames[resourceId],closeAfterLoad);
			else if(imageTypes[resourceId]==5)
				frameImages[resourceId][0]=loadPacked(imageNames[resourceId]);
			image=frameImages[resourceId][0];
		}
		return image;
	}
	
	/**
	 * Starts a new tracking pass with every id cleared; until then trackSprite and loadFrame do
	 * nothing.
	 */
	public static void enableTracking()
	{
		trackingActive=true;
		spriteActive=new boolean[Resources.imageNames.length];
	}
	
	public static void trackSprite(String pngFile)
	{
		if(trackingActive)
			loadFrame(findResourceIndex(pngFile));
	}
	
	public static void loadFrame(int idx)
	{
		if(trackingActive)
			spriteActive[idx]=true;
	}
	
	public static void unloadFrame(int idx)
	{
		spriteActive[idx]=false;
	}
	
	/**
	 * Returns the marked ids as decimal strings in ascending index order, ready for flushQueue.
	 */
	public static Vector pendingFrames()
	{
		Vector result=new Vector();
		for(int i=0;i<spriteActive.length;i++)
			if(spriteActive[i])
				result.addElement(""+i);
		return result;
	}
	
	public static Image getImage(int resourceId)
	{
		return loadImageById(resourceId,true);
	}
	
	/**
	 * The .plte file holds a texture name, the texture's byte size and a length-prefixed block.
	 * The named texture PNG is read into a buffer of that size, and the block overwrites it from
	 * byte 41 before the image is created. Any failure leaves null.
	 */
	private static Image loadPlteImage(String ref)
	{
		Image image=null;
		try
		{
			InputStream stream="a".getClass().getResourceAsStream("/" +ref +".plte");
			DataInputStream data=new DataInputStream(stream);
			String textureName=data.readUTF();
			int textureSize=data.readInt();
			byte[] blockData=new byte[data.readInt()];
			data.read(blockData,0,blockData.length);
			stream.close();
			InputStream textureStream="a".getClass().getResourceAsStream("/" +imageNames[findResourceIndex(textureName)] +".png");
			byte[] bytes=new byte[textureSize];
			textureStream.read(bytes);
			System.arraycopy(blockData,0,bytes,41,blockData.length);
			image=Image.createImage(bytes,0,bytes.length);
			textureStream.close();
		}
		catch(Exception err)
		{
			err.printStackTrace();
		}
		return image;
	}
	
	public static int getImageHeight(int resourceId)
	{
		return loadImageById(resourceId,true).getHeight();
	}
	
	public static int getImageWidth(int resourceId)
	{
		return loadImageById(resourceId,true).getWidth();
	}
	
	/**
	 * Replaces every row with a fresh unsplit 10-slot row, dropping all loaded and split images,
	 * and then requests garbage collection.
	 */
	public static void clearImageCache()
	{
		frameImages=null;
		frameImages=new Image[Resources.imageNames.length][10];
		System.gc();
	}
	
	/**
	 * Restores the unsplit 10-slot form, so the image reloads into slot 0 on next use.
	 */
	public static void clearFrames(int resourceId)
	{
		frameImages[resourceId]=null;
		frameImages[resourceId]=new Image[10];
	}
	
	/**
	 * Anchor 3 moves the point to the top-left from the centre and anchor 4 from the bottom. For
	 * example, a 20x10 box at (100,50) with anchor 3 is tested from (90,45). Boxes that only touch
	 * a screen edge still count as visible.
	 */
	private static boolean isOnScreen(int x,int y,int w,int h,int anchor)
	{
		short screenW=GameCanvas.width;
		short screenH=GameCanvas.height;
		switch(anchor)
		{
			case 3:
				y-=h/2;
				x-=w/2;
				break;
			case 4:
				y-=h;
		}
		int left=0;
		int top=0;
		if(x>screenW+left)
			return false;
		if(left>x+w)
			return false;
		if(y>screenH+top)
			return false;
		if(top>y+h)
			return false;
		return true;
	}
	
	/**
	 * Must be called once per item after its slot is filled. drawCount grows until drawQueue
	 * resets it, so drawQueue has to run each frame.
	 */
	private static void enqueue()
	{
		if(clipEnabled)
		{
			clipXs[queueIndex]=clipX;
			clipYs[queueIndex]=clipY;
			clipWidths[queueIndex]=clipWidth;
			clipHeights[queueIndex]=clipHeight;
		}
		else
		{
			clipXs[queueIndex]=0;
			clipYs[queueIndex]=0;
			clipWidths[queueIndex]=GameCanvas.width;
			clipHeights[queueIndex]=GameCanvas.height;
		}
		drawOrder[drawCount++]=queueIndex;
		queueIndex++;
		if(queueIndex==1300)
			queueIndex=0;
	}
	
	public static void clearTableCache()
	{
		tableCache.clear();
	}
	
	public static void clearCache()
	{
		spriteCache.clear();
	}
	
	/**
	 * Transformed tiles are created on demand and cached at tileIndex + tileCount*flipMask. For
	 * example, with 5 tiles (row length 40), tile 2 with mask 3 uses slot 17. Masks above 6, or
	 * freeAfter set, return the untransformed tile.
	 */
	public static Image getFrame(int resourceId,int tileIndex,int flipMask,boolean freeAfter)
	{
		if(freeAfter||flipMask==0)
			return frameImages[resourceId][tileIndex];
		int tileCount=frameImages[resourceId].length/8;
		Image image=frameImages[resourceId][tileIndex+tileCount*flipMask];
		if(image!=null)
			return image;
		if(flipMask<=6)
		{
			Image src=frameImages[resourceId][tileIndex];
			image=Image.createImage(src,0,0,src.getWidth(),src.getHeight(),flipMask);
		}
		if(image==null)
			return frameImages[resourceId][tileIndex];
		frameImages[resourceId][tileIndex+tileCount*flipMask]=image;
		return image;
	}
	
	/**
	 * Only an unsplit row is split. Each rect is {x, y, w, h} in the sheet, and the row grows to
	 * count*8 slots to leave room for transformed copies.
	 */
	public static void splitFrames(int resourceId,short[][] rects)
	{
		if(frameImages[resourceId].length==10)
		{
			Image spriteSheet=loadImageById(resourceId,true);
			int count=rects.length;
			frameImages[resourceId]=new Image[count<<3];
			for(int i=0;i<count;i++)
			{
				short[] rect=rects[i];
				frameImages[resourceId][i]=Image.createImage(spriteSheet,rect[0],rect[1],rect[2],rect[3],0);
			}
		}
	}
	
	/**
	 * Every pixel is alpha<<24 with zero colour bits; for example, alpha 128 gives 0x80000000, a
	 * half-transparent black, and the image keeps its alpha.
	 */
	public static Image createBackdrop(int width,int height,int r,int alpha)
	{
		Image image=null;
		int[] pixels=new int[width*height];
		for(int i=0;i<pixels.length;i++)
			pixels[i]=alpha<<24;
		image=Image.createRGBImage(pixels,width,height,true);
		pixels=null;
		return image;
	}
}
