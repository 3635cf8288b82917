/**
 * Offset counts from the start of the resource file; length is the byte count.
 */
class ImageEntry						// holds name, offset and size of an image in the resource file
{
	String name;
	int offset;
	int length;
}
