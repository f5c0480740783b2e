/**
 * Holds one side's state for a match: lives, counters for score and results, a private resource
 * balance, and per-unit-type reward, health and power tables copied from GameConfig when the
 * object is built. initialize must be called with the map before the side is used; it creates the
 * Stage and the UnitManager, and for sides that send creeps it also creates a home-distance grid.
 * addResources and spendResources set GameMenu.refreshPending so the menu is redrawn, but
 * setResources does not.
 */
public final class Faction {
	public int id;
	public boolean sendsCreeps;
	public String name = "";
	public Point2[] bases;
	
	public Point2 home = null;

	private int resources;
	public int lives, throughCount, destroyedCount, score;
	public int result;

	public UnitManager controller;

	public int[] rewardByType, healthByType, powerByType;
	public int[][] homeDistances;

	public Stage wave;
	
	int tickCount = 0;

	public Faction(int id, boolean sendsCreeps) {
		this.id = id;
		this.sendsCreeps = sendsCreeps;

		bases = new Point2[4];

		lives = GameConfig.startLives;
		resources = GameConfig.startMoney;
		// Six unit types share one index across all three tables: 0 soldier, 1 patrol enemy, 2
		// shock unit, 3 speed roller, 4 jumper, 5 bomber.
		rewardByType = new int[6];
		healthByType = new int[6];
		powerByType = new int[6];

		rewardByType[0] = GameConfig.soldierReward;
		rewardByType[1] = GameConfig.patrolEnemyReward;
		rewardByType[2] = GameConfig.shockUnitReward;
		rewardByType[3] = GameConfig.speedRollerReward;
		rewardByType[4] = GameConfig.jumperReward;
		rewardByType[5] = GameConfig.bomberReward;

		healthByType[0] = GameConfig.soldierHealth;
		healthByType[1] = GameConfig.patrolEnemyHealth;
		healthByType[2] = GameConfig.shockUnitHealth;
		healthByType[3] = GameConfig.speedRollerHealth;
		healthByType[4] = GameConfig.jumperHealth;
		healthByType[5] = GameConfig.bomberHealth;

		powerByType[0] = GameConfig.soldierPower;
		powerByType[1] = GameConfig.patrolEnemyPower;
		powerByType[2] = GameConfig.shockUnitPower;
		powerByType[3] = GameConfig.speedRollerPower;
		powerByType[4] = GameConfig.jumperPower;
		powerByType[5] = GameConfig.bomberPower;
	}

	public final void initialize(GameMap map) {
		wave = new Stage(this);
		controller = new UnitManager(map, this, sendsCreeps);
		// The grid is indexed [x][y] and sized by GameMap.bounds.right and bottom; sides that
		// don't send creeps leave homeDistances null.
		if (sendsCreeps)
			homeDistances = new int[GameMap.bounds.right][GameMap.bounds.bottom];
	}

	public final void addResources(int n) {
		resources += n;
		GameMenu.refreshPending = true;
	}

	public final void spendResources(int n) {
		// The balance is not clamped, so spending more than it holds makes it negative.
		resources -= n;
		GameMenu.refreshPending = true;
	}

	public final int getResources() {
		return resources;
	}

	/**
	 * Unlike addResources and spendResources, this does not set GameMenu.refreshPending.
	 */
	public final void setResources(int n) {
		resources = n;
	}
}
