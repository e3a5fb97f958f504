import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameCanvas extends Canvas implements Runnable {
    private static final int[][] positionTable;

    public static final int[][] choiceTable;

    private static int tick;

    private static int scrollX;

    private static int scrollY;

    public static Graphics graphics;

    private static Image backgroundImage;

    private static Image pitchImage;

    private static Image logoImage;

    private static Image ballImage;

    private static Image cursorImage;

    public static Image firstSelection;

    public static Image awayBadge;

    private static InputStream resourceStream;

    public static byte[] resourceData;

    private static byte menuIndex;

    private static short highScore;

    private static byte difficulty;

    private static int cupRecordSize;

    private static int defaultRecordSize;

    private static int highScoreC;

    private static int lastIndex;

    public static String[] labels;

    public static Sprite goalSprite;

    private static Sprite overlayMenu;

    public static final byte[] sineTable;

    private static byte[] angleTable;

    public static int bannerOffset;

    private static int currentRound;

    private static int[] pointBuffer;

    private static int slotsPerPage;

    private static short[] scoreTable;

    private static byte[] byteBufferA;

    private static boolean altLayout;

    private static int[] entries;

    public static int bannerTimer;

    public static String statusText;

    private static int bannerMode;

    private static int loadStep;

    private static final Image[] cachedImages;

    private static final Image[] backImages;

    private static final boolean[] cachedMirrors;

    public static int competitionType;

    private static String[] clubNames;

    public static int[][] statTable;

    private static String[] labelTexts;

    public static byte[] fileDataC;

    public static Unit[] menuItems;

    private static int baseBannerOffset;

    // Skips the first length-prefixed string of the entry and reads the second one.
 	private static final String loadCompetitionTeamName(int offset) {
		try {
			int start = offset + 149;
			// The entry's data starts 149 bytes in with a length-prefixed string. Both lengths are
			// big-endian 16-bit values, and nameLength includes its own 2 prefix bytes, as readUTF
			// expects.
			int nameStart = start + (((resourceData[start] & 0xFF) << 8 | resourceData[start + 1] & 0xFF) + 2);
			int nameLength = ((resourceData[nameStart] & 0xFF) << 8 | resourceData[nameStart + 1] & 0xFF) + 2;
			return DataInputStream.readUTF(new DataInputStream(new ByteArrayInputStream(
							resourceData, nameStart, nameLength)));
		} catch (Throwable throwable) {
			// Any failure, including a read past the array, yields null.
			System.err.println(new StringBuffer().append("Error while loading team's name for a competition: ").append(throwable.toString()).toString());
			return null;
		}
	}

    // Result: [0] home goals, [1] away goals, [2..4] home scorer slots, [5..7] away scorer slots.
    private static final int[] simulateMatch(int home, int away) {
        int homeStrength = pointBuffer[home * 3 + 2];
		int awayStrength = pointBuffer[away * 3 + 2];
		int extra = 0;
		int bonusGoals = 0;
		if (MathUtil.nextRandom(6) == 5)
			bonusGoals = MathUtil.nextRandom(3);
		int drawWeight = 0;
		// In modes 8 and 10, or above lastIndex 5 in the first three rounds, a draw band of half
		// the summed strength joins the roll: strengths 40 and 60 add 50.
		if ((competitionType == 8) || (competitionType == 10) || ((lastIndex > 5) && (currentRound < 3)))
			drawWeight = homeStrength + awayStrength >> 1;
		int homeGoals;
		int awayGoals;
		int roll = MathUtil.nextRandom(homeStrength + awayStrength + drawWeight);
		if (roll < homeStrength) {
			awayGoals = MathUtil.nextRandom(2);
			// The winner scores at least one goal more than the loser; bonusGoals only raises the
			// ceiling.
			homeGoals = awayGoals + 1 + MathUtil.nextRandom(3 - awayGoals + bonusGoals);
		} else if (roll < homeStrength + awayStrength) {
			homeGoals = MathUtil.nextRandom(2);
			awayGoals = homeGoals + 1 + MathUtil.nextRandom(3 - homeGoals + bonusGoals);
		} else {
			awayGoals = homeGoals = MathUtil.nextRandom(2);
		}
		int[] result = new int[8];
		result[0] = homeGoals;
		result[1] = awayGoals;
		int goalsLeft = homeGoals;
		while (goalsLeft-- > 0) {
			// Each goal goes to one of three scorer slots, which recordScorers maps to positions
			// 10, 9 and 8.
			result[(2 + MathUtil.nextRandom(3))]++;
		}
		goalsLeft = awayGoals;
		while (goalsLeft-- > 0) {
			result[(5 + MathUtil.nextRandom(3))]++;
		}
		return result;
	}

    // Orders teams by points, then goal difference, then goals scored.
    private static final void sortStandings(int from, int to) {
		int taken = 0;
		// Selection sort with a bitmask of taken teams, so team indices must stay below 32. Strict
		// comparisons keep the lower index on a full tie.
		for (int place = from; to != place; place++) {
			int bestPoints = -1;
			int bestDiff = -128;
			int bestGoals = -1;
			int best = -1;
			for (int team = from; to != team; team++)
				if ((taken & 1 << team) == 0) {
					int base = team << 4;
					int points = scoreTable[base];
					int diff = scoreTable[(base + 6)];
					int goals = scoreTable[(base + 4)];
					if (points > bestPoints) {
						bestPoints = points;
						bestDiff = diff;
						bestGoals = goals;
						best = team;
					} else if (points == bestPoints) {
						bestPoints = points;
						if (diff > bestDiff) {
							bestDiff = diff;
							bestGoals = goals;
							best = team;
						} else if ((diff == bestDiff) && (goals > bestGoals)) {
							bestPoints = points;
							bestGoals = goals;
							best = team;
						}
					}
				}
			byteBufferA[place] = ((byte) best);
			taken |= 1 << best;
		}
    }

    // Standing entry: [0] points, [1] wins, [2] draws, [3] losses, [4] goals for,
    // [5] goals against, [6] goal difference, [7] goals in the last match.
    private static final void recordResult(int homeBase, int awayBase, short homeGoals, short awayGoals) {
		// Last-match goals are overwritten while the rest accumulate. A win gives 3 points and a
		// draw 1.
		scoreTable[(homeBase + 7)] = homeGoals;
		scoreTable[(awayBase + 7)] = awayGoals;
		scoreTable[(homeBase + 4)] =  ((short)(scoreTable[(homeBase + 4)] + homeGoals));
		scoreTable[(homeBase + 5)] =  ((short)(scoreTable[(homeBase + 5)] + awayGoals));
		scoreTable[(homeBase + 6)] =  ((short)(scoreTable[(homeBase + 6)] + homeGoals));
		scoreTable[(homeBase + 6)] =  ((short)(scoreTable[(homeBase + 6)] - awayGoals));
		scoreTable[(awayBase + 4)] =  ((short)(scoreTable[(awayBase + 4)] + awayGoals));
		scoreTable[(awayBase + 5)] =  ((short)(scoreTable[(awayBase + 5)] + homeGoals));
		scoreTable[(awayBase + 6)] =  ((short)(scoreTable[(awayBase + 6)] + awayGoals));
		scoreTable[(awayBase + 6)] =  ((short)(scoreTable[(awayBase + 6)] - homeGoals));
		if (homeGoals > awayGoals) {
			scoreTable[(homeBase + 1)] =  ((short)(scoreTable[(homeBase + 1)] + 1));
			scoreTable[homeBase] =  ((short)(scoreTable[homeBase] + 3));
			scoreTable[(awayBase + 3)] =  ((short)(scoreTable[(awayBase + 3)] + 1));
		} else if (awayGoals > homeGoals) {
			scoreTable[(awayBase + 1)] =  ((short)(scoreTable[(awayBase + 1)] + 1));
			scoreTable[awayBase] =  ((short)(scoreTable[awayBase] + 3));
			scoreTable[(homeBase + 3)] =  ((short)(scoreTable[(homeBase + 3)] + 1));
		} else {
			scoreTable[(awayBase + 2)] =  ((short)(scoreTable[(awayBase + 2)] + 1));
			scoreTable[awayBase] =  ((short)(scoreTable[awayBase] + 1));
			scoreTable[(homeBase + 2)] =  ((short)(scoreTable[(homeBase + 2)] + 1));
			scoreTable[homeBase] =  ((short)(scoreTable[homeBase] + 1));
		}
    }

    private static final void resetCompetitions(boolean all) {
        if ((competitionType == 9) || (all)) {
			// Bit 0 is mode 8, bit 1 mode 9, bit 2 mode 10. Each one's progress and saved data are
			// cleared together, and the state is saved once at the end.
			difficulty =  ((byte)(difficulty & 0xFFFFFFFD));
			cupRecordSize = 0;
			deleteRecord("cup");
		}
		if ((competitionType == 8) || (all)) {
			difficulty =  ((byte)(difficulty & 0xFFFFFFFE));
			defaultRecordSize = 0;
			deleteRecord("lg");
		}
		if ((competitionType == 10) || (all)) {
			difficulty =  ((byte)(difficulty & 0xFFFFFFFB));
			highScoreC = 0;
			deleteRecord("ml");
		}
		saveConfig();
    }

    // Builds the knockout draw from the group rankings; fails if the player's team did not qualify.
    private static final boolean setupKnockoutStage() {
        int shift;
        // The player's team is index 0 and goes on only as group winner or runner-up. As
        // runner-up, shift swaps the picks so it still lands in order[0].
        if (byteBufferA[0] == 0) {
			shift = 0;
		} else {
			if (byteBufferA[1] != 0) {
				return false;
			}
			shift = 1;
		}
		choiceTable[10][0] = 1;
		int half = slotsPerPage >> 1;
		int[] order = new int[half];
		int k = 0;
		// Each step of 8 ranking slots covers two groups of four, whose top two sit at ranks 0-1
		// and 4-5. Each winner meets the other group's runner-up, and the second pairing goes into
		// the other half of the draw.
		for (int group = 0; group < slotsPerPage; group += 8) {
			order[k] = byteBufferA[(group + shift)];
			order[(k + 1)] = byteBufferA[(group + 5 - shift)];
			order[(k + (half >> 1))] = byteBufferA[(group + 1 - shift)];
			order[(k + (half >> 1) + 1)] = byteBufferA[(group + 4 + shift)];
			k += 2;
		}
		String[] names = new String[half];
		int[] info = new int[half * 3];
		k = 0;
		for (int n = 0; n < half; n++) {
			int team = order[n];
			names[n] = clubNames[team];
			int base = team * 3;
			info[(k++)] = pointBuffer[base];
			info[(k++)] = pointBuffer[(base + 1)];
			info[(k++)] = pointBuffer[(base + 2)];
		}
		clubNames = names;
		pointBuffer = info;
		slotsPerPage = half;
		// Knockout slots use two shorts each; the first holds the wins that drawWinnerPath reads.
		scoreTable = new short[half << 1];
		altLayout = false;
		return true;
    }

    private static final void drawWinnerPath(int x, int y, int step, int slot, int rounds, boolean rightSide) {
        int wins = scoreTable[slot << 1];
		if (wins <= 0) {
			return;
		}
		graphics.setColor(16711680);
		for (int round = 0; round < wins; round++)
			if (round >= rounds) {
				if (!rightSide) {
					graphics.fillRect(x, y, 16, 1);
					continue;
				}
				graphics.fillRect(x - 16, y, 16, 1);
			} else {
				if (rightSide) {
					x -= 4;
				}
				graphics.fillRect(x, y, 4, 1);
				if (!rightSide) {
					x += 4;
				}
				// Bit round of the slot tells whether this team was the lower entry at that level,
				// so its path climbs to the junction. step doubles because junctions widen each
				// round.
				if ((slot & 1 << round) != 0) {
					graphics.drawLine(x, y, x, y - step);
					y -= step;
				} else {
					graphics.drawLine(x, y, x, y + step);
					y += step;
				}
				step <<= 1;
			}
    }

    private static final void drawBracket(int x, int y, int slot, int depth, int rounds, boolean rightSide) {
        int height = 48 >> depth;
		int top = y - (height >> 1);
		int bottom = y + (height >> 1);
		graphics.setColor(4868927);
		graphics.drawLine(x, top, x, bottom);
		if (!rightSide) {
			x -= 4;
		}
		graphics.fillRect(x, top, 4, 1);
		graphics.fillRect(x, bottom, 4, 1);
		if (rightSide) {
			x += 4;
		}
		int child = slot << 1;
		depth++;
		if (depth < rounds) {
			drawBracket(x, top, child, depth, rounds, rightSide);
			drawBracket(x, bottom, child + 1, depth, rounds, rightSide);
		} else {
			if (rightSide) {
				// Right-side leaves follow the left ones. With 3 rounds the left leaves are slots
				// 0-7 and the right ones 8-15, each owning three pointBuffer ints.
				child += 1 << rounds;
			}
			drawWinnerPath(x, top, height >> 1, child, rounds, rightSide);
			drawWinnerPath(x, bottom, height >> 1, child + 1, rounds, rightSide);
			if (!rightSide) {
				x -= 12;
			}
			drawCheckbox(x, top - 4, pointBuffer[(child * 3 + 1)]);
			drawCheckbox(x, bottom - 4, pointBuffer[((child + 1) * 3 + 1)]);
		}
    }

    // Round-robin pairings for the current round, as consecutive pairs of team indices.
    private static final byte[] createFixtures(int count) {
		int total = count << 1;
		byte[] first = new byte[count];
		byte[] second = new byte[count];
		byte[] pairs = new byte[total];
		// Team 0 stays fixed and the others rotate by currentRound, wrapping from total back to 1
		// so 0 is never reused. With 4 teams, round 0 gives (0,3),(1,2) and round 1 gives
		// (0,1),(2,3). currentRound must stay below total - 1, because the first value is not
		// wrapped.
		byte next = ((byte)(currentRound + 1));
		first[0] = 0;
		for (int m = 1; m < count; m++) {
			first[m] =  next++;
			if (next == total) {
				next = 1;
			}
		}
		for (int m = count; m-- > 0;) {
			second[m] =  next++;
			if (next == total) {
				next = 1;
			}
		}
		for (int m = 0; m < count; m++) {
			pairs[(m << 1)] =  first[m];
			pairs[(1 + (m << 1))] =  second[m];
		}
		return pairs;
    }

    private static final int readStandings(byte[] data, int offset) {
		for (int team = 0; slotsPerPage != team; team++) {
			short wins = (short)(data[(offset++)] & 0xFF);
			short draws = (short)(data[(offset++)] & 0xFF);
			short goalsFor = (short)((data[(offset++)] & 0xFF) << 8 | data[(offset++)] & 0xFF);
			short goalsAgainst = (short)((data[(offset++)] & 0xFF) << 8 | data[(offset++)] & 0xFF);
			// Six bytes per team. Losses, points and difference are rebuilt, so currentRound must
			// be set before reading. Last-match goals are not stored.
			int base = team << 4;
			scoreTable[(base + 1)] = wins;
			scoreTable[(base + 2)] = draws;
			scoreTable[(base + 4)] = goalsFor;
			scoreTable[(base + 5)] = goalsAgainst;
			scoreTable[(base + 3)] =  ((short)(currentRound - wins - draws));
			scoreTable[base] =  ((short)(wins * 3 + draws));
			scoreTable[(base + 6)] =  ((short)(goalsFor - goalsAgainst));
		}
		return offset;
    }

    private static final int writeStandings(byte[] data, int offset) {
		for (int team = 0; slotsPerPage != team; team++) {
			int base = team << 4;
			// Wins and draws get one byte each, so only 0-255 survive a save.
			data[(offset++)] =  ((byte)scoreTable[(base + 1)]);
			data[(offset++)] =  ((byte)scoreTable[(base + 2)]);
			short goalsFor = scoreTable[(base + 4)];
			data[(offset++)] =  ((byte)(goalsFor >> 8));
			data[(offset++)] =  ((byte)goalsFor);
			short goalsAgainst = scoreTable[(base + 5)];
			data[(offset++)] =  ((byte)(goalsAgainst >> 8));
			data[(offset++)] =  ((byte)goalsAgainst);
		}
		return offset;
    }

    // Applies stored player states to the squad and replaces unavailable starters from the bench.
    private static final void applyPlayerStatus()
    {
        if (entries != null)
        {
            int team = pointBuffer[0];
            for (int j = entries.length; j-- > 0;)
            {
                int record = entries[j];
                byte status;
                // A record packs the position in bits 0-3, the team id in bits 4-19, a 3-bit state
                // in bits 20-22 and the goal count from bit 23 up. The low 20 bits are the lookup
                // key.
                if ((record & 0xFFFF0) >> 4 == team && (status = (byte) ((record & 0x700000) >> 20)) != 0)
                {
                    int position = record & 0xF;
                    for (int n = 16; n-- > 0;)
                    {
                        Unit unit = menuItems[n];
                        if (position == unit.kind)
                        {
                            unit.layer = status;
                            // A state with bit 2 set, or with both low bits set, marks the player
                            // dead, so he is replaced below.
                            if ((status & 0x4) == 4 || (status & 0x3) == 3)
                                unit.dead = true;
                            break;
                        }
                    }
                }
            }
        }
        int formationBase = decodeTileIndex(0) << 5;
        for (int starter = 0; starter < 11; starter++)
        {
            if (menuItems[starter].dead)
            {
                int mask = 0;
                // Each pass widens the search. It tries the exact role from the formation (mask 1
                // for the goalkeeper), then the role group 0xC0, 0x38 or 6, then any fit bench
                // player. Setting pass to 3 ends the search after the first swap.
                for (int pass = 0; pass < 3; pass++)
                {
                    if (pass == 0)
                    {
                        if (starter == 0)
                            mask = 1;
                        else
                            mask = 1 << fileDataC[(formationBase + starter * 3 - 1)];
                    }
                    else if (pass == 1)
                        if ((mask & 0xC0) != 0)
                            mask = 192;
                        else if ((mask & 0x38) != 0)
                            mask = 56;
                        else
                            mask = 6;
                    else
                        mask = -1;

                    for (int sub = 11; sub < 16; sub++)
                    {
                        Unit candidate;
                        if (!(candidate = menuItems[sub]).dead)
                        {
                            if ((candidate.gainLevel & mask) != 0)
                            {
                                swapItems(starter, sub);
                                pass = 3;
                                break;
                            }
                        }
                    }
                }
            }
        }
    }

    private static final void compactPlayerRecords(boolean clearStatus) {
		int length = entries.length;
		int kept = 0;
		for (int k = 0; k < length; k++) {
			int record = entries[k];
			byte status;
			// Clearing spares states that mark a player dead, so they survive until applied.
			if ((clearStatus) && (((status = (byte)((record & 0x700000) >> 20)) & 0x4) != 4)
					&& ((status & 0x3) != 3)) {
				record &= -7340033;
			}
			// Records with neither state nor goals are dropped.
			if ((record & 0xFFF00000) != 0) {
				entries[(kept++)] = record;
			}
		}
		int[] compacted = new int[kept];
		System.arraycopy(entries, 0, compacted, 0, kept);
		entries = compacted;
    }

    // Stores the squad's states and the match's goal scorers in the player records.
    private static final void storePlayerStatus() {
        int homeTeam = statTable[0][0];
 		int awayTeam = statTable[1][0];
		int goals = Arena.participants[0] == null ? 0 : Arena.stats[0] + Arena.stats[1];
		// Entries past 16 walk Arena.participants one goal at a time, so that list must hold as
		// many entries as the summed score.
		for (int n = 0; n < 16 + goals; n++) {
			int key;
			int value;
			if (n < 16) {
				key = (homeTeam << 4) + menuItems[n].kind;
				int status;
				if ((status = menuItems[n].layer) != 0) {
					int newStatus;
					// Worked example: a stored state 2 with bit 3 set during the match becomes 3
					// and marks the player dead next match. A dead state (4, or 3 in the low bits)
					// is cleared to 0 after that match, so it lasts one stored match.
					if (((status & 0x4) == 4) || ((status & 0x3) == 3)) {
						newStatus = 0;
					} else if ((status & 0x10) != 0) {
						newStatus = 4;
					} else {
						if ((status & 0x1) != 0) {
							status |= 2;
						}
						if ((status & 0x8) != 0) {
							newStatus = status | 1;
						} else {
							newStatus = status & ~1;
						}
					}
					// Bits 3 and 4 are masked off so only the 3-bit field at bits 20-22 is written
					// and the goal count above it is kept.
					value = (newStatus & 0xFFFFFFE7) << 20;
				} else {
					continue;
				}
			} else {
				Unit scorer;
				if ((scorer = Arena.participants[(n - 16)]).side == 0) {
					key = (homeTeam << 4) + scorer.kind;
				} else {
					key = (awayTeam << 4) + scorer.kind;
				}
				value = 8388608;
			}
			if (entries != null) {
				int length = entries.length;
				int index;
				for (index = length; index-- > 0;) {
					if ((entries[index] & 0xFFFFF) != key) {
						continue;
					}
					if (n < 16) {
						// The mask clears only bits 20-22, so the goal count survives a state
						// update.
						entries[index] &= -7340033;
						entries[index] |= value;
					} else {
						// Adding 1 << 23 counts one goal without touching the key or state bits.
						entries[index] += value;
					}
					break;
				}
				if (index < 0) {
					int[] oldRecords = entries;
					entries = new int[length + 1];
					System.arraycopy(oldRecords, 0, entries, 0, length);
					entries[length] = (value | key);
				}
			} else {
				entries = new int[1];
				entries[0] = (value | key);
			}
		}
    }

    private static final void recordScorers(int[] result, int home, int away) {
        if ((result[0] == 0) && (result[1] == 0)) {
			return;
		}
		int count = entries == null ? 0 : entries.length;
		int homeId = pointBuffer[(home * 3)];
		int awayId = pointBuffer[(away * 3)];
		for (int slot = 0; slot < 6; slot++) {
			int goals;
			if ((goals = result[(2 + slot)]) != 0) {
				int key;
				if (slot < 3) {
					key = (homeId << 4) + 10 - slot;
				} else {
					key = (awayId << 4) + 10 - (slot - 3);
				}
				int index;
				for (index = 0; index < count; index++) {
					if ((entries[index] & 0xFFFFF) != key) {
						continue;
					}
					entries[index] += (goals << 23);
					break;
				}
				if (index == count) {
					int[] oldRecords = entries;
					entries = new int[++count];
					// With no records yet, count and index are 0, so nothing is copied and a null
					// array is handled.
					if (index != 0) {
						System.arraycopy(oldRecords, 0, entries, 0, index);
					}
					entries[index] = (key | goals << 23);
				}
			}
		}
    }

    // Sorts the player records by goal count, highest first.
    private static final void sortScorers() {
        // Each pass moves the fewest goals among 0..j to j, giving highest first; ties are not
        // kept in order. entries must not be null.
        for (int j = entries.length; j-- > 1;) {
			int lowest = entries[j] >>> 23;
			for (int m = j; m-- > 0;) {
				int goals = entries[m] >>> 23;
				if (lowest > goals) {
					lowest = goals;
					int swap = entries[j];
					entries[j] = entries[m];
					entries[m] = swap;
				}
			}
		}
    }

    public static final void showMessage(String text, int type) {
        statusText = text;
		bannerMode = type;
		switch (type) {
		case 1:
		case 2:
			// Types 1 and 2 last 26 frames. Type 3 gets 58, of which the first 6 draw nothing.
			bannerTimer = 26;
			break;
		case 3:
			bannerTimer = 58;
			break;
		default:
			bannerTimer = (26 + baseBannerOffset);
		}
    }

    public static final void drawMessage(int frame) {
        if (0 == bannerTimer) {
			return;
		}
		int offset = bannerMode != 3 ? 0 : 26;
		// Nothing is drawn while bannerTimer - offset exceeds 26, so extra time from showMessage
		// delays the message rather than lengthening it. With extra 10, it stays hidden for 10
		// frames, and the timer still counts down meanwhile.
		if (bannerTimer - offset <= 26) {
			int fullHeight;
			switch (bannerMode) {
			case 1:
				fullHeight = 15;
				break;
			case 3:
				fullHeight = 26;
				break;
			default:
				fullHeight = 16;
			}
			int height;
			if (bannerTimer - offset >= 23) {
				// The box opens over 3 frames: with fullHeight 16, timer 25 gives 16 * 1 / 3 = 5
				// rows. Closing uses bannerTimer without the offset, so type 3 stays open 26
				// frames longer.
				height = fullHeight * (26 - bannerTimer + offset) / 3;
			} else {
				if (bannerTimer > 3) {
					height = fullHeight;
				} else {
					height = fullHeight * bannerTimer / 3;
				}
			}
			int top;
			int bottom = (top = 65 - (height >> 1)) + height;
			if ((bannerTimer > 3) && (bannerTimer - offset < 23)) {
				int width;
				if (bannerTimer - offset >= 20) {
					width = (23 - bannerTimer + offset << 7) / 3;
				} else {
					if (bannerTimer > 6) {
						width = 128;
					} else {
						width = (bannerTimer - 3 << 7) / 3;
					}
				}
				graphics.setColor(13028242);
				graphics.fillRect(130 - width, top - 1, width, 1);
				graphics.fillRect(0, bottom, width, 1);
				graphics.fillRect(130 - width + 8, top - 3, width, 1);
				graphics.fillRect(0, bottom + 2, width - 8, 1);
				if ((bannerTimer > 6) && (bannerTimer - offset < 20)) {
					switch (bannerMode) {
					case 1:
						setFont(overlayMenu, angleTable);
						drawText("G O A L !", 65, 65, 3);
						setFont(goalSprite, sineTable);
						break;
					case 3:
						int homeY = top + (bannerOffset | 1);
						int awayY = bottom - 1 - bannerOffset;
						graphics.drawImage(firstSelection, 15, homeY, 3);
						graphics.drawImage(awayBadge, 115, awayY, 3);
						drawText(labelTexts[0], 30, homeY, 6);
						drawText(labelTexts[2], 100, awayY, 10);
						break;
					default:
						setFont(overlayMenu, angleTable);
						drawText(statusText, 65, 65, 3);
						setFont(goalSprite, sineTable);
					}
				}
			}
		}
		// Pausing freezes the whole animation.
		if (!Arena.wasPaused) {
			bannerTimer -= 1;
		}
    }

    private static void releaseImages() {
        int i = loadStep;
		while (i-- > 0) {
			// Entries still in use stay cached.
			if ((cachedImages[i] == null) || (cachedMirrors[i])) {
				continue;
			}
			cachedImages[i] = null;
			backImages[i] = null;
			loadStep -= 1;
		}
    }
  }
