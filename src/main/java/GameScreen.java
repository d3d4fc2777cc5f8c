/*
 * Runs a side-scrolling fighting game on a MIDP Canvas. run() picks a mode, shows an intro drawn
 * over bgImage, loads a level and then spins loop_running(), which keeps asking runko to repaint
 * until exit() or a key press during a full-screen text clears running. Each gameplay paint
 * advances a smoothed millisecond clock in doTime(), steps the level script in parseScript(),
 * moves player and currentEnemy, tests the flying objects in heittotahdet against the player, and
 * draws the HUD and the playfield. Level bytes are copied from tempData into levelData, and the
 * script, getInt() and getString() all read through the shared cursor ldata_pos. Nearly all state
 * is static and shared, and the static Graphics g must be set by paint() or d_effect() before any
 * drawing helper runs.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class GameScreen extends Canvas {

    /**
     * Loaded lazily by d_effect() and dropped by uninit_effect(); null means the next d_effect()
     * call loads it again.
     */
    static Image logo = null;
    public static void uninit_effect()
    {
        logo = null;
        System.gc();
    }
    /**
     * Draws the logo screen that paint() shows while scoreplusmode is set, with the logo sliding
     * in from the right as smoothtime grows.
     */
    public static void d_effect(Graphics g) {
        GameScreen.g = g;
        g.setClip(0, 0, 240, 255);
        doTime();
        if(logo == null) {
            logo = Runko2.loadImage("logo");            
            play(0);
        }
        // Ease-in offset: at smoothtime 5900, dr is 100 and deltay is 1000000>>13 = 122 px; from
        // 7500 ms on, dr is at most 0, deltay stays 0 and the logo sits centred.
        int dr = (7500-smoothtime)>>4;
        int deltay = 0;
        if(dr > 0)
            deltay = (dr*dr*dr)>>13;
            
        int deltax = (120-logo.getWidth()/2)+deltay;
        g.setColor(0xB01616);
        g.fillRect(0,0,240,255);
            
        // Early on the offset is thousands of pixels, so the image is skipped until it reaches the
        // screen.
        if(deltax < 240)
            g.drawImage(logo, deltax,
                        127-logo.getHeight()/2,
                        g.TOP|g.LEFT);
        // The prompt blinks, showing on two frames out of every four.
        if(framenum % 4 < 2)
            d_string(0xffffff, "[\u8BF7\u70B9\u51FB\u5c4F\u5E55]", 120, 249);
    }

    /**
     * Counts every object ever spawned; modulo 10 it picks the slot that generate_tahti() writes
     * next.
     */
    private static int heitto_counter = 0;
    /**
     * Screen x that the rightmost live object must reach or pass before the next spawn;
     * generate_tahti() sets it to 1..64.
     */
    private static int generate_next_heitto;

    /**
     * One flying object: time is the smoothtime at spawn, start_xpos and xpos are world x, and up
     * picks both the drawing row and which player state avoids it.
     */
    private static class Heittotahti {
        boolean up;
        int time;
        boolean exists;
        int xpos;
        int start_xpos;
    }

    /**
     * Ten slots reused round robin, so an eleventh spawn overwrites the oldest slot even if that
     * object is still flying.
     */
    private static Heittotahti[] heittotahdet;

    private static Image bd;
    
    /**
     * Called from loadLevel(): empties every slot so no object carries over between levels.
     */
    private static void init_tahdet() {
        heitto_counter = 0;
        generate_next_heitto = 999;
        heittotahdet = new Heittotahti[10];
        for(int i=0;i<10;i++) {
            heittotahdet[i] = new Heittotahti();
            heittotahdet[i].time = 0;
            heittotahdet[i].xpos = 0;
            heittotahdet[i].exists = false;
            heittotahdet[i].up = false;
            // A slot's row is chosen only here, with even random values giving up, and
            // generate_tahti() keeps it, so a slot uses the same row for the whole level.
            if(random.nextInt()%2 == 0)
                heittotahdet[i].up = true;
        }
    }
    
    /**
     * Spawns at the given world x and draws a new threshold, 64-(0..63), between 1 and 64.
     */
    public static void generate_tahti(int start_xpos) {
        int next = generate_next_heitto;
        generate_next_heitto = 64-(random.nextInt()&0x3f);
        
        int i = heitto_counter%10;
        heittotahdet[i].exists = true;
        heittotahdet[i].time = smoothtime;
        heittotahdet[i].start_xpos = start_xpos;
        heittotahdet[i].xpos = heittotahdet[i].start_xpos;
        heitto_counter++;
    }

    /**
     * Updates positions, removes objects that left the screen and spawns new ones; tryCollision()
     * calls it once per gameplay frame.
     */
    private static void hoida_tahdet() {
        int max_pos = 0;
        for(int i=0;i<10;i++) {
            if(heittotahdet[i] == null ||
               !heittotahdet[i].exists) continue;
            int tahti_dist = smoothtime - heittotahdet[i].time;

            // The object waits at start_xpos for 640 ms and then moves left 1 px per 32 ms: with
            // tahti_dist 1280, lx is start_xpos-40+20 = start_xpos-20.
            int lx = heittotahdet[i].start_xpos-(tahti_dist>>5)+20;
            if(lx > heittotahdet[i].start_xpos)
                lx = heittotahdet[i].start_xpos;
            heittotahdet[i].xpos = lx;
            
            // xpos+globalx is the screen x, so the object is removed once it is more than 30 px
            // off the left edge.
            if(heittotahdet[i].xpos < -globalx-30) {
                heittotahdet[i].exists = false;
                // Each object that gets past pays the current fireballscore, which then drops by
                // one, so a run starting at 20 pays 20+19+…+1 = 210 in all.
                if(fireballscore > 0) {
                    score += fireballscore;
                    fireballscore--;
                }
            }

            // max_pos starts at 0, so with no object on screen to the right it stays 0, which is
            // at most any threshold, and a spawn follows.
            if(heittotahdet[i].xpos+globalx > max_pos) {
                max_pos = heittotahdet[i].xpos+globalx;
            }
        }

        // Spawns only in action mode, at screen x 150, which is 135 px ahead of the player's pixel
        // x because globalx is 15 minus that x.
        if(actionmode && max_pos <= generate_next_heitto) {
            generate_tahti(150-globalx);
        }

    }

    /**
     * The sprite alternates between images[0] and images[1] every 256 ms; upper objects are drawn
     * 20 px higher than lower ones.
     */
    private static void draw_heittotahdet() {
        int i;
        for(i=0;i<10;i++) {
            if(heittotahdet[i].exists) {
                int ytime = smoothtime - heittotahdet[i].time;
                int frame = ytime >> 8;
                int y = 70;
                if(heittotahdet[i].up) y = 50;
                g.drawImage(images[frame&0x1],
                        heittotahdet[i].xpos+globalx, 16+25+y+globaly,
                            g.TOP|g.LEFT);
            }
        }
    }

    /**
     * x and y are the player's pixel position and action its action ID; positions are updated
     * first so the test uses this frame's values.
     */
    public static boolean tryCollision(int x, int y, int action) {
        hoida_tahdet();
        
        for(int i=0;i<10;i++) {
            if(heittotahdet[i].exists) {
                // upper stars hit unless the player is crouching (action 4)
                if(!heittotahdet[i].up && y < 20 ||
                   (heittotahdet[i].up &&
                    action != 4)) {
                    // Lower objects count only while y is under 20. A hit needs the centres within
                    // 9 px; the object is removed and true is returned on the first hit, and
                    // paint() then applies the damage.
                    int dist = x - heittotahdet[i].xpos;
                    if(dist < 0) dist = -dist;
                    if(dist < 10) {
                        heittotahdet[i].exists = false;
                        return true;
                    }
                }
            }
        }
        return false;
    }
    
    /**
     * levelData holds one level block copied out of tempData, which holds the whole "/l" resource;
     * ldata_pos is the read cursor into levelData.
     */
    public static byte[] levelData = new byte[1500];
    public static byte[] tempData;
    public static int ldata_pos;

    /**
     * Guards loadData() so the resource is read at most once per instance.
     */
    public boolean dataLoaded = false;
    boolean perfectbonusgiven;
    boolean extralifegiven;
    
    /**
     * The buffer holds 10000 bytes, and the loop also stops when it is full because a read of
     * length 0 returns 0. Any exception, a missing resource among them, is printed and the flag is
     * still set, so the load is not retried.
     */
    public void loadData() {
        if(dataLoaded) return;
        tempData = new byte[10000];
        InputStream is = getClass().getResourceAsStream("/l");

        try {
            // One read may return fewer bytes than the stream holds, so it reads to the end.
            int n = 0, r;
            while((r = is.read(tempData, n, tempData.length - n)) > 0) n += r;
        } catch(Exception e) {
            e.printStackTrace();
        } finally {
            try { is.close(); } catch(Exception e) {}
        }

        dataLoaded = true;
    }

    /**
     * Sets up level_number. In modes other than 3, later levels first save level, score, lives,
     * the extra-life flag and the mode to Runko2.options[3..7], which run() reads back in mode 5.
     * Level 1 sets perfectbonusgiven to true, so the script's full-energy bonus is not given
     * there.
     */
    public void loadLevel() { 
        if(level_number == 1) {
            extralifegiven = false;
            perfectbonusgiven = true;
        } 
        else {
            if(mode != 3) {
                Runko2.options[3] = level_number;
                Runko2.options[4] = score;
                Runko2.options[5] = laiffit;
                Runko2.options[6] = 0;
                if(extralifegiven) Runko2.options[6] = 1;
                Runko2.options[7] = mode;
            }
            perfectbonusgiven = false;
        }

        downTextType = 3;
        if(mode != 3) {
            
            // Skips level_number-1 blocks, each ending with the bytes -2, -127; for level 3 the
            // scan passes two such endings.
            int i = 0;
            
            // levels in the data are terminated by the bytes -2, -127
            int level_to_load = 1;
            while(level_to_load < level_number) {
                if(tempData[i++] != -2 ||
                   tempData[i++] != -127)
                    continue;
                level_to_load++;
            }
    
            // Copies the block, ending bytes included, into levelData, so a block must fit in 1500
            // bytes.
            ldata_pos = 0;

            while(true) {
                levelData[ldata_pos++] = tempData[i++];
                if(levelData[ldata_pos-1] != -2)
                    continue;
                levelData[ldata_pos++] = tempData[i++];
                if(levelData[ldata_pos-1] != -127)
                    continue;
                break;
            }
            // With no enemy, the script's wait commands 5 and 6 do not wait on an enemy left over
            // from the previous level.
            currentEnemy = null;
            // The block header works like this. Byte 0 picks the entry of level[], and byte 1
            // shifted left by 6 is the first argument to player.init. Byte 2 equal to 1 sets
            // map.showParticles, and byte 3 goes to map.b. Script commands start at byte 4.
            map = level[levelData[0]];
            if(levelData[2] == 1) map.showParticles = true;
            map.b = levelData[3];
            player.init(levelData[1]<<6, 0,  1);
            ldata_pos = 4;
            downText1 = null;
            downText2 = null;
        } 
        else {
            map = level[2];
            map.init();
            map.showParticles = true;
            map.b = 0;
            if(level_number > 6) map.b = 1;
            player.init(0, 0, 1);
            newEnemy(2, level_number);
            downText1 = "\u4E0E\u80AF\u6218\u6597";
            downText2 = new StringBuffer()
                .append("\u7B2C ")
                .append(level_number).append("\u5173")
                .toString();
        }

        // Clears any pending overlay, because input and paint treat a non-null bigText[0] as a
        // paused message screen.
        for(int i2=0;i2<5;i2++)
            bigText[i2] = null;

        init_tahdet();
        // Zeroes smoothtime, clears the keys and forces a full HUD redraw; the object slots were
        // just emptied, so no spawn time refers to the old clock.
        resetTime();
        player.energy = player.maxenergy;
        actionmode = false;
    }

    public static int getInt() {
        // Big-endian, as DataOutputStream.writeInt writes it. Each byte is taken unsigned, so
        // {0,0,1,-1} gives 0x1FF = 511.
        int ret = ((levelData[ldata_pos]&0xFF)<<24) |
                  ((levelData[ldata_pos+1]&0xFF)<<16) |
                  ((levelData[ldata_pos+2]&0xFF)<<8) |
                  (levelData[ldata_pos+3]&0xFF);
        ldata_pos += 4;
        return ret;
    }
    /**
     * readUTF reads a 2-byte length and then modified UTF-8. The DataInputStream keeps its own
     * position, so ldata_pos is advanced by hand from the same prefix; on a read error null is
     * returned but the cursor still moves.
     */
    public static String getString() {

        DataInputStream dis = new DataInputStream(new ByteArrayInputStream(
                levelData, ldata_pos, levelData.length-ldata_pos));
        String ret = null;

        try {
            ret = dis.readUTF();
        } catch(Exception e) {
            e.printStackTrace();
        }

        // skip the unsigned 16-bit length prefix and the string bytes
        int v1 = levelData[ldata_pos];
        int v2 = levelData[ldata_pos+1];

        // Bytes are signed, so -1 becomes 255 here.
        if(v1 < 0) v1 += 0x100;
        if(v2 < 0) v2 += 0x100;

        // For prefix bytes 0x01, 0x05 the string takes 261 bytes and the cursor moves 263.
        ldata_pos += 2+(v1*256+v2);
        
        return ret;
    }

    /**
     * level picks the enemy class 0..2, and enemyLevel goes to its init. The enemy starts 110 px
     * right of the player's pixel x; VihreeSumo also restarts fireballscore at 20.
     */
    public void newEnemy(int level, int enemyLevel) {
        int sound = -1;
        switch(level) {
        case 0:
            currentEnemy = new Petteri();
            sound = 6;
            break;
        case 1:
            currentEnemy = new VihreeSumo();
            fireballscore = 20;
            break;
        case 2:
            currentEnemy = new PlayerEnemy();
            sound = 4;
            break;
        }
        currentEnemy.init(110+(player.xpos>>8), 0, enemyLevel);
        if(sound != -1) play(sound);
    }

    /**
     * Called every unpaused frame. Each command that acts returns, so at most one command runs per
     * frame; bytes that are not commands are skipped within the same call.
     */
    public void parseScript() {
        if(mode == 3) {
            // Arena stage ends when there is no enemy or it has been dead 4 s. score is raised to
            // at least (stage-1)*1000 plus energy in thousandths of max; at stage 3 with full
            // energy that is 3000.
            if(currentEnemy == null || deadTime(currentEnemy) >= 4000) {
                int extra = (level_number-1)*1000+player.energy*1000/
                            player.maxenergy;
                if(extra > score) score = extra;

                level_number++;
                if(level_number > 10 && mode == 3) {
                    exit(2);
                    return;
                }

                loadLevel();
                return;
            }
            return;
        }

        // Player position in units of 64 px, since xpos>>8 is the pixel x used for the camera.
        int xpos = player.xpos >> 14;

        while(true) {
            int command = levelData[ldata_pos];
            int param = levelData[ldata_pos+1];
            switch(command) {
            // Waits until any enemy has been dead at least 1 s and the player has reached position
            // param; even then it returns, so the next command starts next frame.
            case 5:
                if(currentEnemy != null && deadTime(currentEnemy) < 1000)
                    return;
                
                if(xpos < param) return;
                ldata_pos += 2;
                return;
            case 6:
                if(currentEnemy != null && deadTime(currentEnemy) < 1000)
                    return;
                
                ldata_pos++;
                return;
            // Three bytes: enemy type plus one, then the enemy's level.
            case 11:
                currentEnemy = null;
                System.gc();
                newEnemy(param-1, levelData[ldata_pos+2]);
                ldata_pos += 3;
                return;
            // After the command and type bytes come two length-prefixed strings for the bottom
            // panel.
            case 10:
                ldata_pos += 2;

                downTextType = param;
                downText1 = getString();
                downText2 = getString();
                downTextTime = smoothtime;
                return;
            // Colours as two big-endian ints, then five strings; nappiframenum keeps keys from
            // dismissing the overlay for 3 frames.
            case 9:
                ldata_pos++;
                bigTextColor1 = getInt();
                bigTextColor2 = getInt();
                for(int i2=0;i2<5;i2++)
                    bigText[i2] = getString();
                nappiframenum = framenum + 3;
                downText1 = null;
                return;
            // Level end, never consumed, so it runs again each frame. It waits while an overlay is
            // shown, then gives the full-energy bonus once, then the extra life at 10000 points
            // once, each as its own overlay, and only then advances.
            case 7:
                if(bigText[0] != null) return;
                if(!perfectbonusgiven && player.energy == player.maxenergy) {
                    score += 1000;
                    perfectbonusgiven = true;
                    bigTextColor1 = 0xFFFFFF;
                    bigTextColor2 = 0xD3AA82;
                    bigText[0] = "\u5956\u52B1!!";
                    bigText[1] = "\u83B7\u5F97";
                    bigText[2] = "1000\u70B9";
                    bigText[3] = "";
                    bigText[4] = "";
                    nappiframenum = framenum + 3;
                    downText1 = null;
                    play(2);
                } 
                else if(!extralifegiven && score >= 10000) {
                    laiffit++;
                    extralifegiven = true;
                    bigTextColor1 = 0xFFFFFF;
                    bigTextColor2 = 0xD3AA82;
                    bigText[0] = "10000\u70B9!";
                    bigText[1] = "\u7531\u4E8E\u60A8\u7684\u82F1\u52C7";
                    bigText[2] = "\u83B7\u5F97\u4E00\u6761\u751F\u547D";
                    bigText[3] = "";
                    bigText[4] = "";
                    nappiframenum = framenum + 3;
                    downText1 = null;
                    play(2);
                } 
                else {
                    level_number++;
                    // Leaving level 3 makes level_number 4 and adds 4*4*25 = 400; leaving level 1
                    // sets score to 0.
                    score += level_number*level_number*25;
                    if(level_number <= 2) score = 0;
                    // Finishing level 9 adds 3000 per remaining life plus one and ends with outro
                    // 3.
                    if(level_number > 9) {
                        score += (laiffit+1)*3000;
                        exit(3);
                        play(0);
                    } 
                    else {
                        loadLevel();
                        // loadLevel() has put the cursor at 4, so this reads the new level's first
                        // command.
                        parseScript();
                    }
                }
                return;
            case 3:
                if(param == 1) map.showParticles = true;
                else map.showParticles = false;
                ldata_pos += 2;
                return;
            case 8:
                play(param);
                ldata_pos += 2;
                return;
            case 13:
                // Restores param percent of missing energy: with max 100, energy 40 and param 50,
                // (60*50)/100+40 = 70.
                player.energy = ((player.maxenergy-player.energy)*param)/100 + player.energy;
                ldata_pos += 2;
                return;
            case 14:
                // Action mode lets hoida_tahdet() spawn objects; turning it on restarts the
                // pass-by payout at 20.
                if(param == 1) {
                    actionmode = true;
                    fireballscore = 20;
                } 
                else actionmode = false;
                ldata_pos += 2;
                return;
            default:
                ldata_pos++;
            }
        }
    }
    
    
    /**
     * Loads table id if another table is cached. A score gets in only if it beats the sixth entry;
     * it then bubbles up past strictly lower scores, so ties stay below older entries. Into
     * 600,500,400,300,200,100 a 350 lands at index 3, which becomes highscorePosition.
     */
    public static boolean updateHighScores(int id, int score) {
        if(currentHighScore != id) 
            loadHighScores(id);
        currentHighScore = id;
        if(score > hScoreI[5]) {
            String name = runko.getName("\u8F93\u5165\u540D\u5B57:");
            if(name.equals("redrum"))
                scoreplusmode2 = true;
            hScoreI[5] = score;
            hScoreN[5] = name;
            int i = 4;

            while(i >= 0 && hScoreI[i] < score) {
                hScoreI[i+1] = hScoreI[i];
                hScoreN[i+1] = hScoreN[i];
                hScoreI[i] = score;
                hScoreN[i] = name;
                i--;
            }
            highscorePosition = i+1;
            saveHighScores();
            return true;
        }
        return false;
    }

    /**
     * A negative id resets the table in memory without saving, which loadHighScores() uses to set
     * defaults. The defaults are (10-i+(10-i)²)*50: 5500, 4500, 3600, 2800, 2100, 1500.
     */
    public static void clearHighScores(int id) {
        boolean writeToDisk = true;
        if(id < 0) {
            writeToDisk = false;
            id = -id;
        }
        currentHighScore = id;
        for(int i=0;i<6;i++) {
            hScoreN[i] = "Mr.G";
            hScoreI[i] = (10-i+(10-i)*(10-i))*50;
        }
        if(writeToDisk) saveHighScores();
    }

    /**
     * Fills and returns the same shared array on every call, as "rank: name score" lines.
     */
    public static String[] getHighScore(int id) {
        if(currentHighScore != id) loadHighScores(id);
        for(int i=0;i<6;i++)
            hSret[i] = new StringBuffer().append(i+1).append(": ").append(hScoreN[i]).append(" ").append(hScoreI[i]).toString();

        return hSret;
    }

    /**
     * Defaults go in first, so a missing record keeps them and a short record keeps them for the
     * entries it did not reach.
     */
    public static void loadHighScores(int id) {
        clearHighScores(-id);
        try {
            byte[] data = Runko2.loadData(
                    new StringBuffer().append("S").append(id).toString());
            ByteArrayInputStream bais = new ByteArrayInputStream(data);
            DataInputStream dis = new DataInputStream(bais);
            for(int i=0;i<6;i++) {
                hScoreN[i] = dis.readUTF();
                hScoreI[i] = dis.readInt();
            }
        } catch(Exception e) {}
    }

    /**
     * Writes six (UTF name, int score) pairs under "S" plus the table id; saved is false while
     * writing and becomes true afterwards even if the write failed.
     */
    public static void saveHighScores() {
        saved = false;
        try {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            DataOutputStream dos = new DataOutputStream(baos);
            for(int i=0;i<6;i++) {
                dos.writeUTF(hScoreN[i]);
                dos.writeInt(hScoreI[i]);
            }
            byte[] data = baos.toByteArray();
            Runko2.saveData(new StringBuffer().append("S")
                            .append(currentHighScore).toString(), data);
        } catch(Exception e) {}
        saved = true;
    }

    public static void play(int sound) {
    }

    public static void playOnce(int sound) {
    }

    public static void stop(int sound) {
    }
    public static void stopAll() {
    }
    
    public void loadSounds() {
    }

    
    /**
     * Shown by paint() through dtext() while introtext is 4; the outro arrays below go with
     * introtext 1, 3 and 2.
     */
    private final String introtext_start[] = {
        "\u5728\u6218\u4E71\u4E0D\u65AD\u7684\u53E4\u4EE3",
        "\u90AA\u6076\u9B54\u738B\u82CF\u6D1B\u7EDF\u6CBB",
        "这个国家.流浪勇",
        "士兄弟阿桑和阿肯",
        "与魔王抗争,可肯",
        "却在魔咒的控制下",
        "屈服了.你需要去",
        "拯救你的兄弟！"
    };

    private final String outrotext_dead[] = {
        "准备充分",
        "了吗?",
        "下次记得",
        "带上绷带!",
        "游戏结束"
    };

    private final String outrotext_game[] = {
        "谢谢你！",
        "你今天确实",
        "证明了你自己!",
        "现在, 让我们",
        "去吃点东西吧!",
        "我很饿了！"
    };

    private final String outrotext_arena[] = {
        "恭喜!",
        "你现在到了",
        "第十级!",
        "你的技能",
        "太神奇了!",
        ""
    };

    /**
     * Indexed by keycode+40, so soft keys -6 and -7 land at 34 and 33; codes must lie in -40..215.
     */
    public static boolean[] key_status = new boolean[256];
    public static Random random;

    private static Runko2 runko;
    
    public static Player player;

    private static Font fn = 
        Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);

    /**
     * loop_running() spins while running is true; exit() and a key press during a full-screen text
     * clear it. level_loaded keeps paint() from drawing gameplay until run() has loaded the first
     * level.
     */
    private static boolean running = false;
    private static boolean level_loaded = false;


    /**
     * b0 and b1 are the flying-object frames, b2 the top HUD background and b3 the life icon.
     */
    public static Image[] images;
    public static Image bgImage = null;

    private static Character currentEnemy = null;

    /**
     * Chooses the full-screen text: 4 is the start intro, 1 death, 2 arena finished and 3 game
     * finished; after exit(0), run() skips the outro.
     */
    public static int introtext;

    public static int fireballscore;

    /**
     * False forces d_menu() to redraw the HUD and the bottom panel.
     */
    public static boolean bordersdrawn;

    /**
     * Camera offsets added to world positions when drawing; setGlobalPos() sets them each frame.
     */
    public static int globaly;
    public static int globalx;
    public static int fp_globalx;

    public static String downText1;
    public static String downText2;
    public static int downTextType;
    public static int downTextTime;

    public static String[] bigText = new String[5];
    public static int bigTextColor1;
    public static int bigTextColor2;
    public static int framenum;
    public static int realtime;
    /**
     * Game clock in milliseconds, kept near realtime but moved in averaged steps by doTime().
     */
    public static int smoothtime;
    public static int lasttime;
    public static int timedelta;
    public static int timebufferlen;
    public static int mspf;
    public static int fps;
    /**
     * Frame number before which a key cannot dismiss the overlay.
     */
    public static int nappiframenum;

    public static int starttime;
    private static int[] timebuffer = new int[10];

    public static int score;
    public static int level_number;
    private static Map map;
    /**
     * Lives; in modes other than 3, falling below 0 ends the game.
     */
    private static int laiffit;
    /**
     * The header's first byte indexes this array; mode 3 always uses level[2].
     */
    private static Map[] level = new Map[3];
    /**
     * 0..2 play the story (2 starts at level 2), 3 is the arena, 4 the arena from stage 5, and 5
     * resumes from Runko2.options.
     */
    public static int mode = 0;
    public static boolean actionmode;

    public static boolean loaded = false;

    public static String[] hScoreN=new String[6];
    public static int[] hScoreI=new int[6];
    public static int currentHighScore;
    public static boolean saved = false;

    public static String[] hSret = new String[6];

    public static int highscorePosition;

    /**
     * When set, paint() shows d_effect() instead of the game, and run() runs one more loop before
     * returning.
     */
    public static boolean scoreplusmode = false;
    public static boolean scoreplusmode2 = false;

    public static GameScreen instance = null;

    /**
     * Builds the maps and the player and seeds random with the clock; if "/bd.png" fails to load,
     * bd stays null.
     */
    public GameScreen(Runko2 runko) {
        
        instance = this;
        GameScreen.runko = runko;

        resetKeys();
        resetTime();
        random = new Random(System.currentTimeMillis());
    
        level[2] = new Level3();
        level[1] = new Level2();
        level[0] = new Level1();
        
        
        player = new Player();
    
        try {
            bd = Image.createImage("/bd.png");
        } catch (IOException ex) {
        }
    
      }
    
      /**
       * The static loaded flag makes the four images load only once, even across instances.
       */
      public void init() {
        level[0].init();
        level[1].init();
        level[2].init();

        player.init(0, 0, 1);

        if(!loaded) {
            if(images == null)
                images = new Image[4];
            for (int i=0; i<4; i++)
                images[i] = Runko2.loadImage("b"+i);
            loaded = true;
        }

        loadData();
    }
    private static void resetKeys() {
        for(int i=0;i<256;i++)
            key_status[i] = false;
    }

    /**
     * Maps the direction game actions to the digit keys 2, 8, 4 and 6, so later code only handles
     * digits; other codes pass through unchanged.
     */
    public int convertKey(int keycode) {
        int gameaction = this.getGameAction(keycode);
        switch(gameaction) {
        case UP:
            keycode = '2';
            break;
        case DOWN:
            keycode = '8';
            break;
        case LEFT:
            keycode = '4';
            break;
        case RIGHT:
            keycode = '6';
            break;
        }

        return keycode;
    }
    /**
     * Releasing a key ends a held action only if the player's current action is the one that key
     * starts; soft-key releases are passed on to keyPressed().
     */
    protected void keyReleased(int keycode) {
        if(!loaded || !running || bgImage != null ||
          bigText[0] != null) return;
        keycode = convertKey(keycode);

        key_status[keycode+40] = false;

        switch(keycode) {
        case '4':
        case '6':
            if(player.currentAction.actionID == 2/*moving*/)
                player.stopAction(smoothtime);
            break;
        case '5':
            if(player.currentAction.actionID == 3/*defending*/)
                player.stopAction(smoothtime);
            break;
        case '8':
            if(player.currentAction.actionID == 4/*crouching*/)
                player.stopAction(smoothtime);
            break;
        default:
            System.out.println(keycode);
            if(keycode == -6 ||
               keycode == -7)
                keyPressed(keycode);
        }
    }

    /**
     * The story mode costs a life, while the arena steps back one stage, never below 1, and never
     * touches lives. Lives below 0 end the game with outro 1.
     */
    public void restartLevel() {
      if(mode != 3) laiffit--;
      else {
          if(level_number > 1) level_number--;
      }
      if(laiffit < 0) {
          play(3); // lame gameover
          exit(1);
      } else loadLevel();
    }
    
    /**
     * globalx puts the player's pixel x at screen x 15; fp_globalx is the same offset in 1/256 px,
     * since 3840 = 15*256.
     */
    private void setGlobalPos() {
        // Screen y is ypos*3/16384, rounded down.
        globaly 
          = player.ypos*3
            >>14;
        globalx = 15-(player.xpos>>8);

        fp_globalx = 3840-player.xpos;

        if(currentEnemy != null && currentEnemy.size == 7680 &&
                currentEnemy.currentAction.actionMode == 2) {
            // nextInt()%3 is in -2..2, so the view shakes by up to 2 px.
            globaly -= random.nextInt()%3;
        }
    }
    int enemynum = 0;
    /**
     * Counts presses of 0; a following 5 after exactly five of them skips the level, and any 5
     * press resets the count.
     */
    int zero_amount = 0;
    boolean enemyfaded;

    /**
     * While a full-screen text is up, any key ends its loop. An overlay is dismissed by a key only
     * once framenum reaches nappiframenum.
     */
    protected void keyPressed(int keycode) {
        if(bgImage != null) {
            running = false;
            return;
        }

        if(!loaded || !running) return;

        if(bigText[0] != null) {
            if(framenum < nappiframenum) return;
            for(int i2=0;i2<5;i2++) bigText[i2] = null;
            return;
        }

        if(keycode == KEY_NUM0) {
            zero_amount++;
            return;
        }

        keycode = convertKey(keycode);

        // The key stays marked as held until keyReleased() clears it.
        int offsetikoodi = keycode+40;
        key_status[offsetikoodi] = true;

        switch(keycode) {

        case -7:
        case -6: {
            Runko2.gameMenu(Player.anim[framenum%16]);

            bordersdrawn = false;
            break;
        }
        case '8': {
            player.doAction(player.a_down, smoothtime, 0, offsetikoodi);
            break;
        }
        // The hit and kick sounds play only when doAction() reports that the action started.
        case '9': case '#':
            if(player.doAction(player.a_hit1, smoothtime, 1, offsetikoodi))
                play(12);
            break;
        case '5': {
            // five presses of 0 followed by 5 skip the level
            if(zero_amount == 5) {
                level_number++;
                
                if((level_number > 9 && mode != 3) ||
                   (level_number > 10 && mode == 3)) {
                    exit(0);
                    return;
                }
                    
                loadLevel();
                parseScript();
            }
            zero_amount = 0;
            player.doAction(player.a_defend, smoothtime, 0, offsetikoodi);
            break;
        }
        case '6': {
            player.doAction(player.a_move, smoothtime, 1 , offsetikoodi);
            break;
        }
        // An up jump carries the walking direction if the player was moving; 1 and 3 jump left and
        // right.
        case '2': {
            int dir = 0;
            if(player.currentAction == player.a_move)
                dir = player.xdir;
            if(player.doAction(player.a_jump, smoothtime, dir, offsetikoodi))
                play(11);
            break;
        }
        case '4': {
            player.doAction(player.a_move, smoothtime, -1, offsetikoodi);
            break;
        }
        case '1': {
            if(player.doAction(player.a_jump, smoothtime, -1, offsetikoodi))
                play(11);
            break;
        }
        case '*': case  '7': 
            if(player.doAction(player.a_kick1, smoothtime, 1, offsetikoodi))
                play(14);
            break;
        case '3': {
            if(player.doAction(player.a_jump, smoothtime, 1, offsetikoodi))
                play(11);
            break;
        }
        
        default: {
        }
        }
    }

    /**
     * Enemy first, then the player on top, then both characters' effects above them, anchored 135
     * px below the character's y.
     */
    private static void d_characters() {
        if(currentEnemy != null)
            currentEnemy.draw(g, globalx, globaly, map);
        player.draw(g, globalx, globaly, map);
        player.doEffects(g, player.d_xpos+globalx, 135+player.d_ypos+globaly,
                         smoothtime, player.flip);
        if(currentEnemy != null)
            currentEnemy.doEffects(g, currentEnemy.d_xpos+globalx, 
                                   135+currentEnemy.d_ypos+globaly,
                                   smoothtime, currentEnemy.flip);
    }

    private static void draw_meter(int xpos, int amount, int total, 
                                   boolean rightAligned) {
        int ypos = 147-116;
        int height = 6;
        int maxwidth = 95;

        // total must be nonzero. 50 of 100 gives 47 px, and anything under 1 px draws nothing.
        // A right-aligned bar shrinks toward the right.
        int draw_amount = maxwidth*amount/total;
        int actual_xpos = xpos;
        
        if(draw_amount < 1) return;
        // Energy above total still draws only a full bar.
        if(draw_amount > maxwidth) draw_amount = maxwidth;

        if(rightAligned) actual_xpos = xpos+maxwidth-draw_amount;

        // A red bar with a one-pixel white highlight near its top and a dark line near its bottom.
        g.setColor(0xE10000);
        g.fillRect(actual_xpos, ypos, draw_amount, height-1);
    
        g.setColor(0xFFFFFF);
        g.fillRect(actual_xpos, ypos+1, draw_amount, 1);
        
        g.setColor(0x700000);
        g.fillRect(actual_xpos, ypos+5, draw_amount, 1);
    }

    /**
     * Values from the last HUD redraw; d_menu() redraws the top bar only when one of them changes.
     */
    private static int lpenergy = -1;
    private static int lcenergy = -1;
    private static int lscore = -1;
    private static int llaiffit = -1;
    private static String ltext = null;

    private static void d_menu() {
        g.setClip(0, 0, 240, 255);
        if(!bordersdrawn || lpenergy != player.energy ||
           (currentEnemy != null &&
            currentEnemy.energy != lcenergy) ||
           lscore != score ||
           llaiffit != laiffit) {
            lpenergy = player.energy;
            llaiffit = laiffit;
            lscore = score;

            g.drawImage(images[2], 0, 0, g.TOP|g.LEFT);
            player.d_menu(g, 0);
            draw_meter(1, lpenergy, player.maxenergy, false);

            if(currentEnemy != null) {
                currentEnemy.d_menu(g, 0);
                lcenergy = currentEnemy.energy;
                draw_meter(145, lcenergy, currentEnemy.maxenergy, true);
            }
            for(int i=0;i<laiffit;i++) {
                if(mode < 3) 
                    g.drawImage(images[3], 44+i*8, 25, g.TOP|g.LEFT);
            }
            d_string(0xD3AA82, new StringBuffer().append(score).toString(), 112, 20);
        }
        
        g.setColor(0x322521);
        g.fillRect(0, 147, 240, 16);
        g.drawImage(bd, 0, 155, g.TOP|g.LEFT);
        
        // The bottom panel is redrawn when downText1 is a different object (references are
        // compared, not contents) and on every overlay frame, so the prompt can blink.
        if(!bordersdrawn || ltext != downText1 ||
           bigText[0] != null) {

            bordersdrawn = true;
            g.setColor(0x322521);
            g.fillRect(0, 147, 240, 255);
            
            // Once the overlay can be dismissed, the prompt shows on even frames.
            if(bigText[0] != null &&
               (framenum&0x1) == 0 &&
               framenum > nappiframenum) {
                d_string(0xff0000, "[\u8BF7\u70B9\u51FB\u5c4F\u5E55]", 120, 211);
    
            } else {
                ltext = downText1;
                if(downText1 != null) {
                    int color = 0xffffff;
                    // Types 1 and 3 are tan, 2 is red and any other type is white.
                    if(downTextType == 1 || downTextType == 3) color = 0xD3AA82;
                    if(downTextType == 2) color = 0xff0000;

                    g.setColor(0, 0, 0);
                    g.fillRect(0, 148, 240, 158);
    
                    d_string(color, downText1, 120, 197);
    
                    if(downText2 != null)
                        d_string(color, downText2, 120, 221);
                }
            }
        }

        g.setColor(0xBB8E62);
        g.fillRect(0, 147, 240, 1);
    }

    public static void d_string(int color, String teksti, int x, int y) {
        g.setFont(fn);

        int darkness = 0x0;
        int anchor = g.BASELINE|g.HCENTER;

        // dark outline first, then the text in its own color on top
        g.setColor(darkness);
        // Pairs (rundmap[i], rundmap[i+3]) give (-1,0), (1,0), (0,-1), (0,1) and finally (0,0), so
        // four outline copies surround the coloured text.
        int[] rundmap = new int[] {
            -1, 1, 0, 0, 0,
            -1, 1, 0,
        };
        for(int i=0;i<5;i++) {
            if(i == 4) g.setColor(color);
            g.drawString(teksti, x+rundmap[i], y+rundmap[i+3], anchor);
        }
    }

    /**
     * Returns -1 for no character or a living one, else the milliseconds since its death action
     * started.
     */
    private static int deadTime(Character c) {
        if(c == null) return -1;
        if(c.currentAction.actionID != 11/*dead*/) return -1;
        return smoothtime-c.currentAction.realStartTime;
    }

    public static void flash(int color, int amount) {
        if(amount <= 0) return;
        if(amount > 255) amount = 255;
    }

    /**
     * Playfield clip spans y 42..162: background layers, characters, foreground, then flying
     * objects. For 4 s after a bottom text of type 1 or 2, the player's or enemy's HUD portrait is
     * also drawn at x 120.
     */
    public static void d_game(int flash) {
        d_menu();

        g.setClip(0, 0+42, 240, 121);
        map.d_bg1(g);
        map.d_bg2(g);

        if(player.isDamage() && flash <= 0) {
            flash(0xff0000, (255-(smoothtime-player.currentAction.realStartTime)/2)>>1);
        }
        d_characters();
        g.setClip(0, 0+42, 240, 121);
        map.d_fg(g);

        draw_heittotahdet();

        flash(0xffffff, flash);

        if(downTextTime+4000 > smoothtime) {
            if(downTextType == 1)
                player.d_menu(g, 120);
            if(downTextType == 2 && currentEnemy != null)
                currentEnemy.d_menu(g, 120);
        }


    }

    /**
     * Returns the score table that got a new entry, 1 for the story and 2 for the arena, or 0 when
     * the score did not qualify.
     */
    public int run(int gameMode) {
        level_loaded = false;
        stopAll();
        level_number = 1;
        score = 0;
        
        mode = gameMode;

        if(mode == 4) {
            mode = 3;
            level_number = 5;
            laiffit = 0;
        } else if(mode == 5) {
            level_number = Runko2.options[3];
            score=Runko2.options[4];
            laiffit=Runko2.options[5];
            if(Runko2.options[6] == 1)
                extralifegiven = true;
            else
                extralifegiven = false;
            mode = Runko2.options[7];
        } else if(mode < 3) {
            laiffit = 3;
            if(mode == 2) level_number++;

            introtext = 4;
            // The intro and outro draw text over this black image; a key press ends each loop.
            bgImage = Image.createImage(240, 285);
            Graphics g2 = bgImage.getGraphics();
            g2.setColor(0, 0, 0);

            g2.fillRect(0, 0, 240, 285);

            play(24);
            loop_running();
            introtext = -1;
            bgImage = null;
        }
        else {
            laiffit = 0;
        }
        
        System.gc();
  
        loadLevel();

        resetTime();
        level_loaded = true;

        // Blocks until exit() or restartLevel() stops the game.
        loop_running();
        currentEnemy = null;
        map = null;

        // outro stuff
        if(introtext != 0) {
            System.gc();
            bgImage = Image.createImage(240, 285);
            Graphics g2 = bgImage.getGraphics();
            g2.setColor(0, 0, 0);
            g2.fillRect(0, 0, 240, 285);
            
            loop_running();

            // Clears the saved level, so a finished or lost game is not resumed in mode 5.
            Runko2.options[3] = 0;
        }
        
        bgImage = null;
        System.gc();
 
        int scoreTable = 1;
        if(mode == 3) scoreTable = 2;
        if(!updateHighScores(scoreTable, score)) {
            scoreTable = 0;
        }
            
        if(scoreplusmode) {
            loop_running();
            uninit_effect();
            scoreplusmode = false;
        }
        return scoreTable;
    }

    /**
     * Records which outro to show and stops loop_running().
     */
    public synchronized void exit(int intro) {
        introtext = intro;
        running = false;
    }

    public void dtext(String s[], int y) {
        for(int i=0;i<s.length;i++) 
            d_string(0x8E7754, s[i], 120, y+i*24+7);
    }

    /**
     * Set at the start of each paint() and d_effect() call; every static drawing helper uses it.
     */
    private static 
	Graphics g;

    /**
     * Draws a full-screen text, the logo screen or gameplay; gameplay also advances the
     * simulation, so game speed follows the repaint rate.
     */
    public synchronized void paint(Graphics g) {
        GameScreen.g = g;

        g.setClip(0, 0, 240, 255);        

        if(bgImage != null) {
            g.drawImage(bgImage, 0, -30, g.TOP|g.LEFT);
            if(introtext == 1) {
                g.drawImage(player.anim[15], 8, 20, g.TOP|g.LEFT);
                dtext(outrotext_dead, 50);
            }

            if(introtext == 2) {
                g.drawImage(player.anim[9], 8, 18, g.TOP|g.LEFT);
                dtext(outrotext_arena, 55);
            }

            if(introtext == 3) {
                g.drawImage(player.anim[4], 3, 17, g.TOP|g.LEFT);
                dtext(outrotext_game, 26);
            }

            if(introtext == 4) {
                dtext(introtext_start, 33);

                g.setColor(255, 0, 0);
            
                g.drawString("\u70B9\u51FB\u5C4F\u5E55\u7EE7\u7EED",
                             120, 235, g.BASELINE|g.HCENTER);
                              
            }

            return;
        } 
        else if(scoreplusmode) {
            d_effect(g);            
            return;
        }

        if(!loaded || !running || !level_loaded) return;
        // doTime() is not called here, so smoothtime stands still and the game stays paused under
        // the overlay.
        if(bigText[0] != null) {
            framenum++;
            setGlobalPos();
            d_game(0);
            g.setClip(0, 0, 240, 255);
            for(int i=0;i<5;i++) {
                if(bigText[i] != null) {
                    int color = bigTextColor1;
                    if(i > 1) color = bigTextColor2;
                    d_string(color, bigText[i], 120, 63+24*i);
                }
            }
        } 
        else {
            doTime();

            int dt = deadTime(currentEnemy);
            if(dt == -1) enemyfaded = false;
            // enemyfaded makes this run once per death: the story pays 100*(1+level) and the arena
            // shows the exit text.
            if(dt > 0 && !enemyfaded && currentEnemy != null) {
                if(mode == 3) {
                    downTextType = 0;
                    downText1 = "\u9000\u51fa\u5230\u4e3b\u83dc\u5355";
                    downText2 = "保存高分并退出.";
                } else
                    score += 100*(1+currentEnemy.level);

                enemyfaded = true;
            }

            if(dt > 6000) {
                currentEnemy = null;
                bordersdrawn = false;
            }

            dt = deadTime(player);
            // About 5 s after the player dies, the level restarts; if that ended the game, running
            // is false and nothing more is drawn.
            if(dt > 5096) {
                restartLevel();
                if(!running) return;
                dt = 0;
            } else if(dt != -1) {
                // Passed to d_game() as the flash amount: negative in the first second, then 125
                // at 3000 ms.
                dt = (dt-1000)>>4;
            }

            // Script, movement, camera, collision, then drawing, so the collision test and the
            // drawing use this frame's camera.
            parseScript();
            player.calculateMovement(smoothtime, timedelta, currentEnemy);
            if(currentEnemy != null)
                currentEnemy.calculateMovement(smoothtime, timedelta,
                    player);

            setGlobalPos();

            if(tryCollision((player.xpos>>8), (player.ypos>>8),
                            player.currentAction.actionID)) {
                player.doDamage(6, smoothtime, 10*256);
            }

            d_game(dt);
        }
    }

    /**
     * Moves smoothtime by the average frame time over up to 10 samples, then closes a tenth of the
     * remaining gap to realtime: with realtime 1000 and smoothtime 950 after that step, it becomes
     * 955.
     */
    private static void doTime() {
        framenum++;
        if(framenum%30 == 0) {
            Runko2.lightsOn();
        }

        realtime = ((int)System.currentTimeMillis())-starttime;
        lasttime = smoothtime;

        // resynchronize when the clock jumps by more than a second
        int dr = (realtime-lasttime);
        // After a pause or clock jump of over 1 s, starttime shifts so realtime lines up with the
        // game clock again, and the HUD is redrawn.
        if(dr < -1000 ||
           dr > 1000) {
            starttime += dr;
            realtime = ((int)System.currentTimeMillis())-starttime;
            bordersdrawn = false; // force
        }

        for(int i=0;i<9;i++)
            timebuffer[i] = timebuffer[i+1];
        timebuffer[9] = realtime;
        if(timebufferlen < 10) timebufferlen++;

        // The average covers the samples buffered so far, so the first frames are not divided by
        // empty slots.
        mspf = (realtime - timebuffer[10-timebufferlen])/timebufferlen;
        smoothtime += mspf;

        int newtime = realtime;
        int dr2 = (newtime-smoothtime);

        smoothtime += dr2/10;
        timedelta = (smoothtime-lasttime);
        // A zero average is skipped, which keeps the division from failing.
        if(mspf > 0) fps = 1000/mspf;
    }

    private static void resetTime() {
        resetKeys();
        bordersdrawn = false;
        framenum = 0;
        realtime = 0;
        lasttime = 0;
        timedelta = 0;
        timebufferlen = 0;

        starttime = (int)System.currentTimeMillis();
        smoothtime = 0;

        for(int i=0;i<10;i++)
            timebuffer[i] = 0;
    }

    /**
     * Busy loop on the caller's thread; exceptions are dropped so that one bad frame does not end
     * the loop, and it returns only when running turns false.
     */
    public static void loop_running() {
        running = true;
        while (running) {
            try {
                runko.checkNewKey();
                runko.repaint_x();
                Thread.yield();
            } catch (Exception e) {}
        }
    }
}
