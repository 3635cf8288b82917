import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Image;

public class ImageLoader
{
	public Image image;

	private ImageEntry[] list = new ImageEntry[0];	// array which holds offset and size info for all images in this resource file
	private String lastImage = "";						// name of the last requested image
	private String filename;
	private byte[] fileBuffer;							// preload buffer
	private byte[] imageBuffer;
	private int bufferOffset;
	private int bufferSize;
	private boolean buffered;

	public ImageLoader(String resourceFile)
	{
		readResources(resourceFile);
	}

	public Image loadImage(String name)
	{
		int index = -1;
		lastImage = name;

		// find the requested image in the array
		for(int a = 0;a < list.length;a++)
		{
			if(list[a].name.equals(name))
			{
				index = a;
				break;
			}
		}

		image = null;
		imageBuffer = null;

		if(index == -1)
		{
			System.out.println("There is no image with name '" + name + "'");
			return null;
		}

		try
		{
			int size = list[index].length;
			imageBuffer = new byte[size];

			// get image data either from preload buffer or by loading it from JAR archive. Preloading is an option that
			// needs to be explicitly enabled. If preloading is set, but the requested image is outside the buffer
			// range, a preload-refresh is performed.
			if(buffered)
			{
				// Refreshes when the image starts at or before the window start or ends at or past
				// its end, so an image may never be larger than the preload size.
				if(list[index].offset <= bufferOffset || list[index].offset + size >= bufferOffset + bufferSize)
					preloadFrom(list[index].offset);

				// copy the image bytes out of the preload buffer
				System.arraycopy(fileBuffer, list[index].offset - bufferOffset, imageBuffer, 0, size);
			}
			else
			{
				// open input stream and read data from JAR-File
				InputStream is = getClass().getResourceAsStream(filename);
				if(is != null)
				{
					skip(is, list[index].offset);
					int readed = 0;
					int pos = 0;
					// Read loops because a stream may return fewer bytes than asked; stops at end
					// of stream or full buffer.
					do
					{
						readed = is.read(imageBuffer, pos, imageBuffer.length - pos);
						pos += readed;
					}
					while(readed != -1 && pos < imageBuffer.length);

					is.close();
				}
				else
					System.out.println("Resource file '" + filename + "' not found");
			}

			// now create the image from the loaded bytes
			image = Image.createImage(imageBuffer, 0, imageBuffer.length);
		}
		catch(Exception e)
		{
			System.out.println("Exception during image load. Error message is '" + e);
		}

		return image;
	}

	/**
	 * Index format: a short count, then per entry a one-byte name length, the name bytes, and int
	 * offset and length.
	 */
	private void readResources(String resourceFile)
	{
		filename = resourceFile;

		// open resource file
		InputStream stream = getClass().getResourceAsStream(resourceFile);
		DataInputStream is = new DataInputStream(stream);

		try
		{
			if(stream != null)
			{
				// read amount of images in this file
				int size = is.readShort();
				list = new ImageEntry[size];

				// read name, offset and size for each image
				for(int a = 0;a < size;a++)
				{
					// read name
					byte[] nameBuffer = new byte[is.readByte()];
					int readed = 0;
					int pos = 0;

					do
					{
						readed = is.read(nameBuffer, pos, nameBuffer.length - pos);
						pos += readed;
					}
					// no error handling, just pray and hope that there are enough bytes to read present in the buffer
					while(readed != -1 && pos < nameBuffer.length);

					list[a] = new ImageEntry();
					list[a].name = new String(nameBuffer);
					list[a].offset = is.readInt();
					list[a].length = is.readInt();
				}

				is.close();
			}
			else
				System.out.println("Resource file '" + resourceFile + "' not found");
		}
		catch(Exception e)
		{
			System.out.println("Exception during resource file load. Error message is '" + e);
			try
			{
				is.close();
			}
			catch(IOException closeError)
			{
			}
		}
	}

	// skip may move fewer bytes than asked, so it is repeated until it moves none
	private static void skip(InputStream is, long count) throws IOException
	{
		long skipped;
		while(count > 0 && (skipped = is.skip(count)) > 0)
			count -= skipped;
	}


	// enables preloading part of the file into memory
	public void enablePreload(int size)
	{
		buffered = true;
		bufferSize = size;
		fileBuffer = new byte[bufferSize];
		// Starting the window below zero forces the first buffered load to refill.
		bufferOffset = -size;
	}

	// loads the preload buffer from a different position in the resource file
	private void preloadFrom(int offset)
	{
		try
		{
			// open resource file
			InputStream is = getClass().getResourceAsStream(filename);
			// Set before reading, so a failed read still moves the window.
			bufferOffset = offset;
			skip(is, bufferOffset);

			// read data into a byte array
			int readed = 0;
			int pos = 0;

			do
			{
				readed = is.read(fileBuffer, pos, fileBuffer.length - pos);
				pos += readed;
			}
			while(readed != -1 && pos < fileBuffer.length);

			is.close();
		}
		catch(Exception e)
		{
			System.out.println("Exception during file preload");
		}
	}
}
