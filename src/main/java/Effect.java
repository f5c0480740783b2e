/*
 * Data holder tying an index range and sequence to a datagram.
 */
import javax.microedition.io.Datagram;

final public class Effect 
{
	int startIndex = -1;
	int endIndex = -1;
	int sequence = -1;
	
	String address = null;
	Datagram packet = null;
	
	//pending remote spawn (unit type and cell), used by GameMap in game mode 1
	int unitType, cellX, cellY;
}
