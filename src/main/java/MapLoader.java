/**
 * Builds a `GameMap` from a file chosen by map id and mode, resets screen timing, attaches the
 * camera, and then drives the map each `update`. Once a winner is set, `update` stops advancing
 * the map; in singleplayer it instead records the cleared level and saves. In matchup mode, spawns
 * and unit removals are also sent to the network by `sendPacket`, which packs int fields four
 * bytes each into a 48-byte buffer. The buffers exist only after a successful load, because a
 * failed load throws from the constructor.
 */
public final class MapLoader
{
    private byte[] packetData;
    private byte[] valueBytes;
    public GameMap map;

    MapLoader(int mapId, int mode)
    {
        map = new GameMap();
        GameState.mode = mode;
        String mapFile;
        switch (mode)
        {
            // singleplayer
            case GameState.HC_MODE_SINGLEPLAYER:
                // For example, mapId 3 gives "map3c.tmx" here and "map3m.tmx" in matchup.
                mapFile = new StringBuffer().append("map").append(mapId).append("c.tmx").toString();
                break;

            // multiplayer
            case GameState.HC_MODE_MATCHUP:
                mapFile = new StringBuffer().append("map").append(mapId).append("m.tmx").toString();
                break;

            default:
                mapFile = "menu_map.tmx";
                break;
        }
        if (!map.loadMap(mapFile, mapId))
        {
            // The file name becomes the exception message; nothing after this runs on failure.
            throw new RuntimeException(mapFile);
        }
        else
        {
            packetData = new byte[48];
            valueBytes = new byte[4];
            Screen.startTime = System.currentTimeMillis();
            Screen.tickCount = 0;
            Camera.attach(map);
        }
        Cursor.setPosition(-1, -1);
        if (GameState.mode != GameState.HC_MODE_MAIN_MENU)
        {
            ScoreBoard.refresh();
        }
    }

    public final void sendUnitRemoval(int unitIndex)
    {
        Unit unit;
        // Only matchup mode sends anything, and out-of-range indexes are ignored.
        if (GameState.mode == GameState.HC_MODE_MATCHUP && unitIndex >= 0 && unitIndex < GameMap.units.length)
        {
            unit = GameMap.units[unitIndex];
            if (unit != null)
            {
                // Removal uses -1 as the unit type and the unit's grid cell as the location.
                sendPacket((byte)90, -1, unit.gridPos.x, unit.gridPos.y, 0, 0, 0, 0, 0, 0, 0, 0);
            }
        }
    }

    public final void attemptSpawn(int type, int x, int y, int faction)
    {
        // The network message goes out only when the local spawn returned a non-negative result.
        if (map.spawnUnit(type, x, y, faction) >= 0 && GameState.mode == GameState.HC_MODE_MATCHUP)
        {
            sendPacket((byte)90, type, x, y, faction, 0, 0, 0, 0, 0, 0, 0);
        }
    }

    public final void update()
    {
        if (map == null)
        {
            return;
        }
        if (map.winner >= 0)
        {
            switch (GameState.mode)
            {
                // singleplayer
                case GameState.HC_MODE_SINGLEPLAYER:
                    GameState.values[5] = -1;
                    if (map.winner == map.humanSide)
                    {
                        // Marks the level as cleared by bit; for example, `levelIndex` 3 ORs 8
                        // into `values[0]`.
                        int levelBit = 1 << GameState.levelIndex;
                        GameState.values[0] |= levelBit;
                    }
                    // The save is skipped only when `GameState.state` holds this one specific
                    // value.
                    if (GameState.state != 402653350)
                    {
                        GameState.saveState();
                    }
                    break;

                default:
                    break;
            }
        }
        else
        {
            map.update();
        }
    }

    public final void sendPacket(byte packetType, int unitType, int cellX, int cellY, int owner, int param4, int param5, int param6, int param7, int param8, int param9, int param10)
    {
        // Only fields 0 to 3 carry arguments; slots 4 to 10 are written as zero whatever `param4`
        // to `param10` hold.
        for (int i = 0; i < 11; i++)
        {
            int fieldValue = 0;
            switch (i)
            {
                case 0:
                    fieldValue = unitType;
                    break;
                case 1:
                    fieldValue = cellX;
                    break;
                case 2:
                    fieldValue = cellY;
                    break;
                case 3:
                    fieldValue = owner;
                    break;
                case 4:
                    fieldValue = 0;
                    break;
                case 5:
                    fieldValue = 0;
                    break;
                case 6:
                    fieldValue = 0;
                    break;
                case 7:
                    fieldValue = 0;
                    break;
                case 8:
                    fieldValue = 0;
                    break;
                case 9:
                    fieldValue = 0;
                    break;
                case 10:
                    fieldValue = 0;
                    break;
            }
            valueBytes = LicenseManager.toBytes4(fieldValue);
            // Field i occupies bytes 4i to 4i+3, so 11 fields fill 44 bytes and the last four
            // bytes of the buffer are never written here.
            int offset = i << 2;
            packetData[offset++] = valueBytes[0];
            packetData[offset++] = valueBytes[1];
            packetData[offset++] = valueBytes[2];
            packetData[offset] = valueBytes[3];
        }
        HttpClient.send(packetData, packetType);
    }
}
