/**
 * A Unit subtype that, on each doAttack call, advances its movement and gun, then fires at a held
 * or newly found target, with power and health looked up by type from its owner. targetSlot
 * persists between calls: it is replaced when out of range and cleared once the unit there belongs
 * to the same owner. With no target, the gun turns to follow the movement direction.
 */
final class Jumper extends Unit {

	/**
	 * An 11 by 11 grid of values from 0 to 15, with -1 in cells outside a rounded area;
	 * getRangeMap hands it out as is.
	 */
	private static byte[][] rangeTable = new byte[][] {{-1, -1, -1, -1, 8, 8, 8, -1, -1, -1, -1}, {-1, -1, 6, 7, 7, 8, 9, 9, 10, -1, -1}, {-1,  6, 6, 7, 7, 8, 9, 9,10, 10, -1}
		, {-1, 5,  5,  6,  7,  8,  9,  10, 11, 11, -1}
        , {4,  5,  5,  5,  6,  8,  10, 11, 11, 11, 12}
        , {4,  4,  4,  4,  4,  0,  12, 12, 12, 12, 12}
        , {4,  3,  3,  3,  2,  0,  14, 13, 13, 13, 12}
        , {-1, 3,  3,  2,  1,  0,  15, 14, 13, 13, -1}
        , {-1, 2,  2,  1,  1,  0,  15, 15, 14, 14, -1}
        , {-1, -1, 2,  1,  1,  0,  15, 15, 14, -1, -1}
        , {-1, -1, -1, -1, 0,  0,  0,  -1, -1, -1, -1}};

	public Jumper(GameMap gameMap, int slot, Faction owner) {
		super(gameMap, slot, owner, 117, 116);

		type = 4;
		waitTime = GameConfig.jumperWaitTime;
		movement.speedLevel = GameConfig.jumperSpeedLevel;
		range = 5;
	}

	public final boolean doAttack() {

		movement.tick();
		gun.advance();

		int t = -1;
		if (targetSlot >= 0) {
			if (isInRange( targetSlot )) {
				if (canShootAt(targetSlot)) {
					attackTarget( targetSlot, owner.powerByType[type] );
					// This is checked after the attack, so a unit that ends up with the same owner
					// is dropped as a target.
					if (targetSlot >= 0 && GameMap.units[targetSlot].owner == owner) {
						targetSlot = -1;
					}
				}
			}
			else {

				targetSlot = findTarget();

			}
		}
		else if ((t = findTarget()) >= 0) {

			if (canShootAt(t)) {
				attackTarget( t, owner.powerByType[type] );
				targetSlot = t;
			}
		}
		else {
			gun.moveTo((byte) (movement.direction << 2));
		}

		return true;
	}

	public final boolean attackTarget(int target, int power) {

		// units of type 2 take double power
		if (GameMap.units[target].type == 2)
		{
			power <<= 1;
		}

		if (super.attackTarget(target, power)) {
			// The effect appears at the gun's current offset only when the base attack reports
			// true; this method returns true either way.
			map.spawnEffect( 14, 2, pixelPos.x + offsetX[gun.position], pixelPos.y + offsetY[gun.position] );
		}
		return true;
	}

	public final byte[][] getRangeMap() {
		return rangeTable;
	}

	protected final int getMaxHealth() {
		return owner.healthByType[type];
	}
}
