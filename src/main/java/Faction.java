public final class Faction {
	public int id;
	public boolean human;
	public String name = "";
	public Point2[] bases;
	
	public Point2 home = null;

	private int resources;
	public int startingResources, population, unitLimit, score;
	public int result;

	public UnitManager controller;

	public int[] buildCosts, buildTimes, buildRanges;
	public int[][] grid;

	public Stage wave;
	
	int tickCount = 0;

	public Faction(int id, boolean human) {
		this.id = id;
		this.human = human;

		bases = new Point2[4];

		startingResources = GameConfig.cellWidth;
		resources = GameConfig.maxTime;
		buildCosts = new int[6];
		buildTimes = new int[6];
		buildRanges = new int[6];

		buildCosts[0] = GameConfig.reloadTime;
		buildCosts[1] = GameConfig.maxLevel;
		buildCosts[2] = GameConfig.numberLimit;
		buildCosts[3] = GameConfig.maxSpeed;
		buildCosts[4] = GameConfig.frameLimit;
		buildCosts[5] = GameConfig.tierCount;

		buildTimes[0] = GameConfig.screenHeight;
		buildTimes[1] = GameConfig.boardOffset;
		buildTimes[2] = GameConfig.scoreBonus;
		buildTimes[3] = GameConfig.stepBonus;
		buildTimes[4] = GameConfig.screenWidth;
		buildTimes[5] = GameConfig.ghostLimit;

		buildRanges[0] = GameConfig.margin;
		buildRanges[1] = GameConfig.bodyOffset;
		buildRanges[2] = GameConfig.scoreLimit;
		buildRanges[3] = GameConfig.stepLimit;
		buildRanges[4] = GameConfig.scoreStep;
		buildRanges[5] = GameConfig.maxGhosts;
	}

	public final void initialize(GameMap map) {
		wave = new Stage(this);
		controller = new UnitManager(map, this, human);
		if (human && human)
			grid = new int[GameMap.bounds.right][GameMap.bounds.bottom];
	}

	public final void addResources(int n) {
		resources += n;
		GameMenu.refreshPending = true;
	}

	public final void spendResources(int n) {
		resources -= n;
		GameMenu.refreshPending = true;
	}

	public final int getResources() {
		return resources;
	}

	public final void setResources(int n) {
		resources = n;
	}
}
