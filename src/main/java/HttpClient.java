/*
 * Runs the client side of networked play. A per-frame state machine in process() moves
 * GameState.state through connecting, sending a handshake, waiting with a timeout and queuing
 * follow-up commands. handlePacket() reads each incoming datagram by its leading command byte and
 * updates game state, the match roster, profile data and the board. Every outgoing message is
 * built in one shared ByteArrayOutputStream, which is reset first; strings are written as two
 * bytes per char behind a four-byte length, and the bytes go out on the single static connection.
 * Failures pass through setErrorCode or setErrorMessage, which end the session and switch to an
 * error state, so connect() must run again before anything else is sent.
 */
import java.io.ByteArrayOutputStream;
import java.io.DataInput;
import java.io.IOException;

import javax.microedition.io.Datagram;
import javax.microedition.lcdui.Graphics;

public final class HttpClient
{
    /**
     * Shared by every send path. Each method checks it for null before queuing, so calls made
     * while no connection exists are dropped without notice.
     */
    public static UdpConnection connection = null;
    /**
     * Scratch buffer reused by every outgoing message; each writer resets it first, so only one
     * message can be built at a time. endSession closes it and sets it to null, and connect()
     * creates it again.
     */
    private static ByteArrayOutputStream buffer = null;
    /**
     * Set while a request for an opponent or a surrender is pending; cleared by connect(),
     * requestCancel and the match-found packet (command 24).
     */
    public static boolean busy = false;

    /**
     * Becomes true when a board-state packet (command 80) starts play; while true, chat lines and
     * notices are also shown on the score board.
     */
    private static boolean inMatch = false;
    /**
     * Only one of this pair carries the error: setErrorCode clears the message, and
     * setErrorMessage sets the code to -1.
     */
    public static String errorMessage;
    public static int errorCode;

    /**
     * Read lazily from the device id on the first connect() and sent in the handshake after the
     * version string, separated by a semicolon.
     */
    private static String clientKey;
    public static String userName = "";
    public static String accountText = "";

    /**
     * 0 means the local player is the first roster entry read from command 24; any other value
     * makes it the second.
     */
    public static int playerSide = 0;

    /**
     * Roster of the two players, filled by command 24 and read by process() to name both players
     * and print the matchup line.
     */
    private static String name1 = "";
    private static String name2 = "";
    private static String rank1 = "";
    private static String rank2 = "";
    private static String prefix1 = "";
    private static String prefix2 = "";

    private static int rating1;
    private static int rating2;

    /**
     * Frames left in the waiting state before the handshake is resent. The check post-decrements,
     * so starting from 150 it fails for values 150 down to 0 and the resend happens on the 152nd
     * waiting frame.
     */
    private static int timeoutCounter = 150;

    /**
     * Profile shown in the menu, filled by command 26.
     */
    public static String profileName;
    public static String profileRank;
    public static String profileStatus;
    public static int wins;
    public static int losses;
    public static int place;

    /**
     * Login settings kept for the request thread started by login(), which reads them back through
     * the package-private accessors near the end of the class.
     */
    private static String requestUrl = "";
    private static String password = "";
    private static boolean finished = false;
    private static boolean logEnabled = false;

    /**
     * Advances the network state machine by one step. It returns at once in single-player mode,
     * and it ticks the connection before the state is examined so queued traffic moves every
     * frame.
     */
    public static void process()
    {
        if (GameState.mode == GameState.HC_MODE_SINGLEPLAYER)
        {
            return;
        }

        if (HttpClient.connection != null)
        {
            HttpClient.connection.tick();
        }

        // The cases are raw state values shared with GameState. Each case either acts once and
        // moves to a new state, so the action is not repeated next frame, or waits.
        switch (GameState.state)
        {
            case -671082422:
                // The handshake's boolean result is not checked; the machine goes to the waiting
                // state either way and relies on the timeout to resend.
                HttpClient.sendHandshake();
                GameState.state = -134211509;
                break;

            case -134211511:
                // A failed connect() reports error 124, which ends the session and switches to the
                // error state. On success the UI messages are cleared and the next frame sends the
                // handshake.
                if (HttpClient.connect())
                {
                    Ui.clearMessages();
                    GameState.state = -671082422;
                }
                else
                {
                    HttpClient.setErrorCode(124);
                }

                break;

            case -134211509:
                // If no reply arrives in time, the counter is restored and the machine goes back
                // to the handshake-sending state, so the handshake is sent again.
                if (timeoutCounter-- < 0)
                {
                    timeoutCounter = 150;
                    GameState.state = -671082422;
                }

                break;

            case -134211508:
                GameState.mode = GameState.HC_MODE_MAIN_MENU;

                break;

            // Queues command 10 once, then leaves the state so it is not queued again. Both
            // requestCancel and a successful handshake reply lead here.
            case -134211507:
                if (HttpClient.connection != null)
                {
                    HttpClient.connection.queueCommand((byte) 10);
                }

                GameState.state = -134211506;

                break;

            // Returns to main-menu mode and hands the connection to the cleanup thread.
            case -134211463:
                GameState.mode = GameState.HC_MODE_MAIN_MENU;
                GameState.state = -134217697;
                HttpClient.endSession();

                break;

            // Builds the matchup announcement from the roster. For example, prefix "P", name
            // "Ann", rank "R" and rating 1200 give "PAnn(R,1200)". The new state 59496 is the one
            // command 84 looks for.
            case 2150:
                Ui.clearMessages();

                Ui.logIndented(Text.get(101));

                // playerSide decides which roster entry names the local player and which names the
                // opponent.
                if (playerSide == 0)
                {
                    GameState.getLocalPlayer().name = name1;
                    GameState.getOtherPlayer().name = name2;
                }
                else
                {
                    GameState.getLocalPlayer().name = name2;
                    GameState.getOtherPlayer().name = name1;
                }

                String mes1 = prefix1 + name1 + "(" + rank1 + "," + Integer.toString(rating1) + ")";
                String mes2 = prefix2 + name2 + "(" + rank2 + "," + Integer.toString(rating2) + ")";

                Ui.logIndented(Text.get(103) + mes1 + ", " + mes2);

                GameState.state = 59496;

                break;
        }
    }

    /**
     * Prepares a new session and returns whether it succeeded. It fails if a connection object is
     * still set, if the buffer cannot be created, or if the UdpConnection constructor throws. The
     * flags are reset so a previous match does not leak into the new one.
     */
    private static boolean connect()
    {

        if (connection != null)
        {
            return false;
        }

        if (clientKey == null)
        {
            clientKey = LicenseManager.getDeviceId();

        }

        busy = false;
        inMatch = false;

        // An existing buffer is reused after a reset; a null buffer, left by endSession, is
        // created anew.
        if (buffer == null)
        {
            try
            {
                buffer = new ByteArrayOutputStream();
            }
            catch (Throwable tr)
            {
                return false;
            }
        }
        else
        {
            buffer.reset();
        }

        try
        {
            // Opens the datagram connection to port 27030 on the local host. Any exception makes
            // connect() report failure.
            connection = new UdpConnection("localhost", 27030);
        }
        catch (Exception e)
        {
            return false;
        }

        return true;
    }

    // releases the send buffer and hands the open connection to the cleanup thread
    private static void endSession()
    {
        if (buffer != null)
        {
            try
            {
                buffer.close();
            }
            catch (IOException ioe)
            {
            }

            buffer = null;
        }

        // A new cleanup thread starts only when none is running. Paths such as command 21 call
        // endSession twice, through setErrorCode and then directly, and this check keeps a second
        // thread from starting.
        if ((connection != null) && ((cleanupThread == null) || !cleanupThread.isAlive()))
        {
            cleanupThread = new CleanupThread();
            cleanupThread.start();
        }
    }

    /**
     * Builds the login packet and sends it at once with send() rather than queuing it. It returns
     * false without sending if there is no connection, if the user name fails isValidKey, if the
     * version string or user name encodes to null, or if any write throws.
     */
    private static boolean sendHandshake()
    {
        if (connection == null)
        {
            return false;
        }

        if (!isValidKey(userName))
        {
            return false;
        }

        try
        {
            byte[] data;

            // Header: a two-byte zero, a four-byte zero, the single byte 4, a four-byte -1 and a
            // four-byte zero, in that order.
            buffer.reset();
            buffer.write(LicenseManager.toBytes2(0));
            buffer.write(LicenseManager.toBytes4(0));
            buffer.write(4);
            buffer.write(LicenseManager.toBytes4(-1));
            buffer.write(LicenseManager.toBytes4(0));

            if ((data = encodeString(Midlet.inst.getAppProperty("MIDlet-Version") + ";" + clientKey, true)) == null)
            {
                return false;
            }

            buffer.write(LicenseManager.toBytes4(GameState.values[2]));
            // Each length field holds a byte count, which is twice the char count, because
            // encodeString uses two bytes per char.
            buffer.write(LicenseManager.toBytes4(data.length));
            buffer.write(data);
            buffer.write(LicenseManager.toBytes4(GameState.totalStars()));
            buffer.write(LicenseManager.toBytes4(GameState.values[1]));
            buffer.write(LicenseManager.toBytes4(GameState.values[0]));

            String locale = System.getProperty("microedition.locale");
            // For example, locale "ru-RU" gives 1, while "en-US" or no locale property gives 0.
            int lang = (locale != null && locale.startsWith("ru")) ? 1 : 0;
            buffer.write(LicenseManager.toBytes4(lang));

            buffer.write(LicenseManager.toBytes4(GameState.values[7]));

            buffer.write(LicenseManager.toBytes4(GameCanvas.pointerSupported ? 1 : 0));

            // The model string is optional: when encodeString returns null for a null or empty
            // string, a zero length is written and no bytes follow. The stored local key below is
            // handled the same way.
            if ((data = encodeString(LicenseManager.getPlatformModel(), true)) != null)
            {
                buffer.write(LicenseManager.toBytes4(data.length));
                buffer.write(data);
            }
            else
            {
                buffer.write(LicenseManager.toBytes4(0));
            }

            // Unlike the optional fields, an unusable user name stops the handshake.
            if ((data = encodeString(userName, true)) == null)
            {
                return false;
            }

            buffer.write(LicenseManager.toBytes4(data.length));
            buffer.write(data);

            String localKey = SaveData.loadString("localKey");

            if ((data = encodeString(localKey, true)) != null)
            {
                buffer.write(LicenseManager.toBytes4(data.length));
                buffer.write(data);
            }
            else
            {
                buffer.write(LicenseManager.toBytes4(0));
            }

            buffer.write(LicenseManager.toBytes4(GameState.values[19]));
            buffer.write(LicenseManager.toBytes4(GameState.values[20]));
            // The field order here must match what the server expects; it is not checked on the
            // client.
            connection.send(buffer.toByteArray());
        }
        catch (Throwable tr)
        {
            tr.printStackTrace();
            return false;
        }

        return true;
    }

    /**
     * Queues the bare command 6 with no payload; nothing is sent when there is no connection.
     */
    public final static void requestStatistics()
    {
        if (HttpClient.connection != null)
        {
            HttpClient.connection.queueCommand((byte) 6);
        }
    }

    /**
     * Clears the pending flags and queues command 40. Setting the state makes the next process()
     * call queue command 10 as well.
     */
    public static void requestCancel()
    {
        busy = false;
        inMatch = false;

        if (HttpClient.connection != null)
        {
            HttpClient.connection.queueCommand((byte) 40);
        }

        GameState.state = -134211507;
    }

    /**
     * Ignores a null or empty message. Otherwise it queues a length-prefixed two-byte-per-char
     * packet under command 41. The message is logged locally only after it has been queued; an
     * exception drops it and nothing is logged.
     */
    public final static void sendChat(String mes)
    {
        if (HttpClient.connection == null)
        {
            return;
        }

        if (mes == null || mes.equals(""))
        {
            return;
        }

        try
        {
            byte[] data;

            buffer.reset();

            if ((data = encodeString(mes, true)) == null)
            {
                return;
            }

            buffer.write(LicenseManager.toBytes4(data.length));
            buffer.write(data);
            HttpClient.connection.queuePacket(buffer.toByteArray(), (byte) 41);
        }
        catch (Exception ioe)
        {
            return;
        }

        Ui.logSent(mes);
    }

    /**
     * Marks the client busy before queuing command 42, so the flag is set even when there is no
     * connection.
     */
    public final static void requestOpponent()
    {
        busy = true;

        if (HttpClient.connection != null)
        {
            HttpClient.connection.queueCommand((byte) 42);
        }
    }

    /**
     * Like requestOpponent, it sets busy first and then queues command 8 if connected.
     */
    public final static void sendSurrender()
    {
        busy = true;

        if (HttpClient.connection != null)
        {
            HttpClient.connection.queueCommand((byte) 8);
        }
    }

    /**
     * Queues a caller-built payload as it is, under the caller's command byte.
     */
    public final static void send(byte[] data, byte command)
    {
        if (HttpClient.connection != null)
        {
            HttpClient.connection.queuePacket(data, command);
        }
    }

    /**
     * Builds the same length-prefixed string payload as sendChat and queues it under command 9.
     * The buffer is filled before the connection is checked.
     */
    public final static void sendMessage(String mes, byte code)
    {
        byte[] data;

        try
        {
            buffer.reset();

            if ((data = encodeString(mes, true)) == null)
            {
                return;
            }

            buffer.write(LicenseManager.toBytes4(data.length));
            buffer.write(data);
        }
        catch (Exception ioe)
        {
            return;
        }

        if (HttpClient.connection != null)
        {
            HttpClient.connection.queuePacket(buffer.toByteArray(), (byte) 9);
        }
    }

    /**
     * Serialises eleven ints, 44 bytes in all: the stage level, then side 0 and side 1 values for
     * score, resources, lives, through count and destroyed count. The packet is queued as command
     * 83.
     */
    public final static void sendBoardState()
    {
        if (HttpClient.connection == null)
        {
            return;
        }
        else
        {
            try
            {
                buffer.reset();

                final Faction side0 = GameState.level.map.players[0];
                final Faction side1 = GameState.level.map.players[1];
                buffer.write(LicenseManager.toBytes4(Stage.level));
                buffer.write(LicenseManager.toBytes4(side0.score));
                buffer.write(LicenseManager.toBytes4(side1.score));
                buffer.write(LicenseManager.toBytes4(side0.getResources()));
                buffer.write(LicenseManager.toBytes4(side1.getResources()));
                buffer.write(LicenseManager.toBytes4(side0.lives));
                buffer.write(LicenseManager.toBytes4(side1.lives));
                buffer.write(LicenseManager.toBytes4(side0.throughCount));
                buffer.write(LicenseManager.toBytes4(side1.throughCount));
                buffer.write(LicenseManager.toBytes4(side0.destroyedCount));
                buffer.write(LicenseManager.toBytes4(side1.destroyedCount));
            }
            catch (Exception ioe)
            {
                ioe.printStackTrace();
                return;
            }

            HttpClient.connection.queuePacket(buffer.toByteArray(), (byte) 83);
        }
    }

    /**
     * Reads the layout written by sendBoardState in the same order. The two score ints are read
     * and discarded so the fields after them stay aligned.
     */
    private static void readBoardState(Datagram datagram) throws IOException
    {
        final Faction side0 = GameState.level.map.players[0];
        final Faction side1 = GameState.level.map.players[1];
        Stage.level = datagram.readInt();
        datagram.readInt();
        datagram.readInt();

        side0.setResources(datagram.readInt());
        side1.setResources(datagram.readInt());
        side0.lives = datagram.readInt();
        side1.lives = datagram.readInt();
        side0.throughCount = datagram.readInt();
        side1.throughCount = datagram.readInt();
        side0.destroyedCount = datagram.readInt();
        side1.destroyedCount = datagram.readInt();

    }

    /**
     * Every datagram starts with one command byte and two ints, which are skipped. Null or empty
     * datagrams, or any datagram arriving with no connection, are ignored. An IOException is
     * rethrown unchecked through sneakyThrow, so callers receive the original exception.
     */
    public static void handlePacket(Datagram datagram)
    {
        if (datagram == null || datagram.getLength() == 0 ||
                HttpClient.connection == null)
        {
            return;
        }

        try
        {
            final byte command = datagram.readByte();
            datagram.readInt();
            datagram.readInt();


            switch (command)
            {
                case 20:
                    // Server error text: a byte length followed by two-byte chars.
                    setErrorMessage(decodeString(datagram, datagram.readInt(), true));

                    endSession();
                    break;

                case 21:
                    // setErrorCode already ends the session; the second endSession call finds the
                    // buffer null and a cleanup thread running, so it does nothing new.
                    setErrorCode(121);
                    endSession();

                    break;

                case 22:
                    // A handshake reply is acted on only while waiting for one. In any other state
                    // it is ignored, so a late reply cannot move the state machine.
                    if (GameState.state != -134211509)
                    {
                        break;
                    }

                    switch (datagram.readInt())
                    {
                        case 0:
                            // Success: the next state queues command 10. The player id is read as
                            // a short and then the slot as an int, in that order.
                            GameState.state = -134211507;
                            connection.setReady(true);
                            connection.setPlayerId(datagram.readShort());
                            connection.setSlot(datagram.readInt());

                            break;

                        case 1:
                            setErrorCode(120);
                            endSession();

                            break;

                        case 2:
                            setErrorCode(122);
                            endSession();

                            break;

                        case 3:
                            // Error 169. A fixed key value replaces the stored one, the state is
                            // saved, and then the session ends.
                            setErrorCode(169);
                            GameState.validateKey("00000000");
                            GameState.saveState();
                            endSession();

                            break;

                        default:
                            // Any status code other than 0 to 3 ends the session with a generic
                            // message.
                            setErrorMessage("Server said something strange...");
                            endSession();

                            break;
                    }

                    break;

                case 23:
                    // setErrorCode also ends the session and switches to the error state.
                    setErrorCode(99);

                    break;

                case 24:
                    // Match found: the side byte and level index come first, then one skipped
                    // byte, then two roster entries. Each entry is a name, a prefix code, a rank
                    // code and a rating.
                    playerSide = datagram.readByte();
                    GameState.levelIndex = datagram.readInt();
                    GameState.mode = GameState.HC_MODE_MATCHUP;
                    GameState.state = 158;

                    inMatch = false;
                    busy = false;


                    datagram.readByte();
                    name1 = decodeString(datagram, datagram.readInt(), true);

                    // Only prefix codes 0, 1, 3 and 7 are mapped. Any other code leaves the prefix
                    // from the previous match in place, because these fields are never cleared.
                    switch (datagram.readInt())
                    {
                        case 0:
                            prefix1 = Text.get(170);
                            break;

                        case 1:
                            prefix1 = Text.get(171);
                            break;

                        case 3:
                            prefix1 = Text.get(172);
                            break;

                        case 7:
                            prefix1 = Text.get(173);
                            break;

                        default:
                            break;
                    }


                    // Rank codes 0 to 3 map to texts 148 to 151; other codes keep the earlier
                    // rank. The second entry below uses the same mappings.
                    switch (datagram.readInt())
                    {
                        case 0:
                            rank1 = Text.get(148);

                            break;

                        case 1:
                            rank1 = Text.get(149);

                            break;

                        case 2:
                            rank1 = Text.get(150);

                            break;

                        case 3:
                            rank1 = Text.get(151);

                            break;

                        default:
                            break;
                    }

                    rating1 = datagram.readInt();

                    name2 = decodeString(datagram, datagram.readInt(), true);

                    switch (datagram.readInt())
                    {
                        case 0:
                            prefix2 = Text.get(170);

                            break;

                        case 1:
                            prefix2 = Text.get(171);

                            break;

                        case 3:
                            prefix2 = Text.get(172);

                            break;

                        case 7:
                            prefix2 = Text.get(173);

                            break;

                        default:

                            break;
                    }

                    switch (datagram.readInt())
                    {
                        case 0:
                            rank2 = Text.get(148);

                            break;

                        case 1:
                            rank2 = Text.get(149);

                            break;

                        case 2:
                            rank2 = Text.get(150);

                            break;

                        case 3:
                            rank2 = Text.get(151);

                            break;

                        default:
                            break;
                    }

                    rating2 = datagram.readInt();

                    break;

                case 25:
                    // Error reported with text 117 in front of the server's string.
                    setErrorMessage(Text.get(117) + ": " + decodeString(datagram, datagram.readInt(), true));
                    endSession();

                    break;

                case 26:
                    // Profile reply: name, rank code, status, wins, losses and place, in that
                    // order. The menu is reloaded so it shows the new values.
                    profileName = decodeString(datagram, datagram.readInt(), true);

                    switch (datagram.readInt())
                    {
                        case 0:
                            profileRank = Text.get(148);

                            break;

                        case 1:
                            profileRank = Text.get(149);

                            break;

                        case 2:
                            profileRank = Text.get(150);

                            break;

                        case 3:
                            profileRank = Text.get(151);

                            break;

                        default:
                            break;
                    }

                    profileStatus = decodeString(datagram, datagram.readInt(), true);
                    wins = datagram.readInt();
                    losses = datagram.readInt();
                    place = datagram.readInt();
                    GameState.state = -134211475;
                    GameMenu.reload();
                    break;

                case 27:
                    String accountId = "";
                    String games = "";
                    String points = "";
                    // Concatenating with an empty string turns each int into text. The values
                    // arrive as id, games, points but are passed to the format as id, points,
                    // games.
                    accountId += datagram.readInt();
                    games += datagram.readInt();
                    points += datagram.readInt();

                    HttpClient.accountText = Text.format(Text.get(108), accountId, points, games);
                    // Text 109 is overwritten with a string from the server. The new state makes
                    // process() switch to main-menu mode.
                    Text.set(109, decodeString(datagram, datagram.readInt(), true));

                    GameState.state = -134211508;
                    break;

                case 63:
                    int senderId = datagram.readInt();
                    String text = decodeString(datagram, datagram.readInt(), true);
                    String line;

                    // A non-negative sender id puts the opponent's name in front of the line; a
                    // negative id is logged as an indented system line.
                    if (senderId >= 0)
                    {
                        line = Ui.logWithPrefix(text, GameState.getOtherPlayer().name);
                    }
                    else
                    {
                        line = Ui.logIndented(text);
                    }

                    if (inMatch)
                    {
                        ScoreBoard.showText(line);
                    }

                    break;

                case 80:
                    readBoardState(datagram);

                    // Unless the state is already 511576065, the first board update starts the
                    // match: it changes the state, sets inMatch and resets text entry.
                    if (GameState.state != 511576065)
                    {
                        GameState.state = 159;
                        inMatch = true;

                        TextEntry.reset();
                    }

                    break;

                case 81:

                    // Winner and loser sides come before the board state, so the read order must
                    // stay the same.
                    int winnerSide = datagram.readInt();
                    int loserSide = datagram.readInt();
                    readBoardState(datagram);

                    GameMap map = GameState.level.map;
                    map.winner = winnerSide;
                    GameState.getLocalPlayer().result = loserSide;
                    GameState.mode = GameState.HC_MODE_MAIN_MENU;
                    GameState.state = -402651129;

                    break;

                case 82:
                    readBoardState(datagram);

                    // firstStage uses the level just read from the packet. The next wave is due at
                    // turn 1 plus the break length; for example, a break of 10 turns gives turn
                    // 11.
                    final boolean firstStage = Stage.level == 0;
                    GameState.level.map.turn = 1;
                    Stage.nextWaveTurn = GameState.level.map.turn + GameConfig.waveBreakTurns;
                    Stage.phase = 1;

                    if (!firstStage)
                    {
                        GameMap.showWaveStats();
                    }

                    // The banner shows the level plus one, so stage 0 appears as 1.
                    ScoreBoard.showText(Text.get(31) + (Stage.level + 1));

                    break;

                case 84:

                    // One int is skipped; the notice uses only the opponent's name.
                    datagram.readInt();
                    String notice = Text.format(Text.get(106), GameState.getOtherPlayer().name, "", "");
                    Ui.logIndented(notice);

                    if (inMatch)
                    {
                        ScoreBoard.showText(notice);
                    }

                    // Only the state set after the matchup announcement moves forward here; every
                    // other state is left as it is.
                    switch (GameState.state)
                    {
                        case 59496:
                            GameState.state = 59497;

                            break;

                        default:
                            break;
                    }

                    break;

                case 90:
                    // Unit update: type, cell x, cell y, owner and one ignored int.
                    int unitType = datagram.readInt();
                    int cellX = datagram.readInt();
                    int cellY = datagram.readInt();
                    int owner = datagram.readInt();
                    datagram.readInt();

                    if (unitType != -1)
                    {
                        GameState.level.map.spawnUnit(unitType, cellX, cellY, owner);
                    }
                    else
                    {
                        // -1 removes the unit standing on the given cell
                        final int index = GameMap.unitAt(cellX, cellY);

                        // The bounds and null checks make a removal for an empty cell, or an
                        // out-of-range index, do nothing.
                        if (index >= 0 && index < GameMap.units.length && GameMap.units[index] != null)
                        {
                            GameMap.units[index].remove();

                            GameMap.units[index] = null;
                        }
                    }

                    break;

                case 91:
                    // Commands 91 to 93 each apply an upgrade chosen by an int argument and flag
                    // the menu for a refresh.
                    GameMap.tryUpgradeAttack(datagram.readInt());
                    GameMenu.refreshPending = true;
                    break;

                case 92:
                    GameMap.tryUpgradeRate(datagram.readInt());
                    GameMenu.refreshPending = true;
                    break;

                case 93:
                    GameMap.tryUpgradeRange(datagram.readInt());
                    GameMenu.refreshPending = true;
                    break;

                case 94:
                    // Command 94 is read and ignored so the datagram is fully consumed.
                    datagram.readInt();
                    break;

                default:
                    break;
            }
        }
        catch (IOException ioe)
        {
            throw sneakyThrow(ioe);
        }
    }

    /**
     * Reads length/2 chars. Each readChar consumes two bytes, so the counter moves by two per
     * char; a length of 6 gives 3 chars. A null stream or a non-positive or odd length returns ""
     * without reading. Read failures are rethrown unchecked.
     */
    private static String decodeString(DataInput ds, int length, boolean skip)
    {
        try
        {
            if (ds == null || length <= 0 || length % 2 != 0)
            {
                return "";
            }

            final StringBuffer s = new StringBuffer();

            for (int i = 0; i < length; i++)
            {
                final char c = ds.readChar();
                i++;
                s.append(c);
            }

            return s.toString();
        }
        catch (Throwable tr)
        {
            throw sneakyThrow(tr);
        }
    }

    /**
     * Reverses encodeString: each char is the high byte followed by the low byte, so bytes 0x00
     * 0x41 give 'A'. A null array, a bad length or a range past the end of the array returns "".
     */
    public static String decodeString(byte[] data, int pos, int length, boolean skip)
    {
        if (data == null || length <= 0 || pos + length > data.length || length % 2 != 0 )
        {
            return "";
        }

        final StringBuffer s = new StringBuffer();

        for (int i = pos, ch = 0; i < pos + length; i++)
        {
            ch = ((data[i] & 0xFF) << 8) + (data[i + 1] & 0xFF);
            i++;
            s.append((char) ch);
        }

        return s.toString();
    }

    /**
     * Two bytes per char, high byte first: "Hi" becomes 00 48 00 69, four bytes. A null or empty
     * string returns null, which callers treat as an absent or optional value.
     */
    public static byte[] encodeString(String val, boolean skipLength)
    {
        byte[] data = null;

        if (val != null && !val.equals(""))
        {
            try
            {
                data = new byte[val.length() << 1];

                for (int i = 0, pos = 0; i < val.length() && pos < data.length; i++)
                {
                    final char c = val.charAt(i);
                    data[pos++] = (byte) ((c >> 8) & 0xFF);
                    data[pos++] = (byte) (c);
                }
            }
            catch (Throwable tr)
            {
                tr.printStackTrace();
            }
        }

        return data;
    }

    public final static boolean isValidKey(String key)
    {
        // && binds tighter than ||. So null fails; otherwise a key fails only if it is empty or
        // shorter than 6 chars and is not "free". "free" passes, "abcde" fails and "abcdef"
        // passes.
        if (key == null || (key.equals("") || (key.length() < 6)) && !key.equals("free"))
        {
            return false;
        }

        return true;
    }

    /**
     * Updates the label of menu item 30, if that item exists, before storing the name.
     */
    public final static void setUserName(String userName)
    {
        MenuItem item = GameMenu.findItem(30);
        if (item != null)
        {
            item.setText(userName);
        }

        HttpClient.userName = userName;
    }

    /**
     * Stores the password, clears the finished flag, sets the log switch, then starts the request
     * thread with the user name and returns without waiting for it.
     */
    public static void login(String userName, String _password, boolean load, boolean log)
    {

        password = _password;
        finished = false;
        logEnabled = log;
        (new HttpRequestThread(userName)).start();
    }

    /**
     * Messages are dropped unless logging was turned on by the last login() call.
     */
    public static void log(String msg)
    {
        if (logEnabled)
        {
            CommandQueue.enqueueText(1, msg);
        }
    }

    /**
     * Returns the integer between the result tags; for example, "<result>0</result>" gives 0. A
     * null string, a missing closing tag or text that is not a number gives 1.
     */
    public static int parseResult(String s)
    {
        if (s == null)
        {
            return 1;
        }

        int result;

        try
        {
            int index1 = s.indexOf("<result>");
            int index2 = s.indexOf("</result>");

            result = Integer.parseInt(s = s.substring(index1 + "<result>".length(), index2));
        }
        catch (Throwable tr)
        {
            result = 1;
        }

        return result;
    }

    /**
     * Returns the text between the code tags, or null for a null string or when the substring call
     * throws.
     */
    public static String parseCode(String s)
    {
        if (s == null)
        {
            return null;
        }

        try
        {
            int index1 = s.indexOf("<code>");
            int index2 = s.indexOf("</code>");

            return s.substring(index1 + "<code>".length(), index2);
        }
        catch (Exception e)
        {
            return null;
        }
    }

    /**
     * Draws the traffic counter UdpConnection.totalBytes.
     */
    public static void paint(Graphics graphics)
    {

        Text.drawNumber(graphics, UdpConnection.totalBytes, 5, 5, 6, 1);
    }

    /**
     * Stores only a code, ends the session and switches to the same error state that
     * setErrorMessage uses.
     */
    public static void setErrorCode(int code)
    {
        errorMessage = null;
        errorCode = code;
        endSession();

        GameState.state = -402646920;
    }

    public static void setErrorMessage(String text)
    {
        errorMessage = text;
        errorCode = -1;
        endSession();

        GameState.state = -402646920;
    }

    /**
     * Stores the URL and returns the stored value.
     */
    static String setRequestUrl(String name)
    {
        return requestUrl = name;
    }

    static String getRequestUrl()
    {
        return requestUrl;
    }

    static String getPassword()
    {
        return password;
    }

    static boolean isFinished()
    {
        return finished;
    }

    static boolean isLogEnabled()
    {
        return logEnabled;
    }

    // rethrows a checked exception without declaring it
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T
    {
        // The unchecked cast is erased at runtime, so the original exception propagates. The
        // method never returns normally; its return type only lets callers write "throw
        // sneakyThrow(e)".
        throw (T) thrown;
    }

    /**
     * Holds the cleanup thread started last. endSession checks whether it is alive before starting
     * another.
     */
    private static CleanupThread cleanupThread;
}
