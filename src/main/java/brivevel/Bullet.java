/*
 * Spawns, moves, draws and removes enemy bullets and falling pickups. All of them live in the
 * shared g.bullets pool. Each pool entry is either on a free stack headed by g.bulletCount or on a
 * doubly linked active list, with its head in g.firstBulletIndex and its tail in
 * g.firstBulletSlot. emitEffect is driven by an actor's age and turns a pattern number into calls
 * to spawn, which takes a free slot and appends it to the tail of the active list. update then
 * advances one entry per call, draws it, and hands it to recycle once it leaves the screen, hits
 * the dialog area or hits the ship.
 */
package brivevel;

public class Bullet {
	/**
	 * Each kind uses five consecutive entries, indexed kind*5 to kind*5+4. Kind 0 reads 0,0,6,6,4
	 * and kind 1 reads 24,0,4,4,2, so for a kind-1 item on frame 1 the source X is 24 + 1*4 = 28.
	 */
	static final byte[] FRAME_TABLE = { 0, 0, 6, 6, 4, 24, 0, 4, 4, 2 };//用来记录帧的信息：源X、源Y、帧宽、帧高、总帧数
	/**
	 * slot is this entry's fixed index in g.bullets. prevSlot and nextSlot link it within the
	 * active list, with -1 ending the list in either direction. While the entry sits on the free
	 * stack, only nextSlot is used.
	 */
	byte slot;
	byte prevSlot;
	byte nextSlot;
	byte kind;//为0则为敌弹，为1则为掉落物品。
	byte frame;
	/**
	 * Positions and velocities are in tenths of a pixel: draw divides x and y by 10, so x = 1000
	 * is drawn around pixel 100.
	 */
	short x;
	short y;
	short dx;
	short dy;

	public Bullet(byte slot) {
		this.slot = slot;
	}

	/**
	 * Must only be called on an entry that is currently on the active list. The unlinking relies
	 * on its prevSlot and nextSlot being accurate.
	 */
	static void recycle(GameImages g, Bullet b) {
		// A prevSlot of -1 means the entry is the head, so the head pointer moves on to its
		// successor.
		if (b.prevSlot == -1) {
			g.firstBulletIndex = b.nextSlot;
		} else {
			g.bullets[b.prevSlot].nextSlot = b.nextSlot;
		}
		// A nextSlot of -1 means the entry is the tail, so the tail pointer (firstBulletSlot)
		// steps back to its predecessor. Removing the only entry leaves both head and tail at -1.
		if (b.nextSlot != -1) {
			g.bullets[b.nextSlot].prevSlot = b.prevSlot;
		} else {
			g.firstBulletSlot = b.prevSlot;
		}
		// Pushes the slot onto the free stack, which spawn pops from. The stale prevSlot is left
		// alone because spawn overwrites it.
		b.nextSlot = g.bulletCount;
		g.bulletCount = b.slot;
	}

	/**
	 * Called once per actor tick. Most patterns fire only at chosen values of a.age, and now=true
	 * forces the single-shot patterns to fire regardless of age. Speed usually grows with
	 * Game.loopCount: for example, 20 + loopCount*10 gives 20 on loop 0 and 30 on loop 1.
	 */
	static void emitEffect(GameImages g, Actor a, byte type, boolean now,byte param) {
		// No pattern fires while age is negative.
		if (a.age < 0)
			return;

		if (type == 0) {// 原地开枪
			if (a.age == 0 || now)
				spawn(g, a.bulletKind, a.x, a.y, 20 + Game.loopCount * 10, 0, 0, 0, 0);
		} else if (type == 1) { // 径向向上弹型
			// In mode 0 the last two arguments shift the aim point, so this shot aims at a point
			// 250 units above the ship rather than at the ship itself. Types 2–4 shift it down,
			// left and right in the same way.
			if (a.age == 0 || now) {
				spawn(g, a.bulletKind, a.x, a.y, 20 + Game.loopCount * 10, 0, 0,
						0, -250);
			}
		} else if (type == 2) { // 径向向下弹型
			if (a.age == 0 || now) {
				spawn(g, a.bulletKind, a.x, a.y, 20 + Game.loopCount * 10, 0, 0,
						0, 250);
			}
		} else if (type == 3) { // 径向向右弹型
			if (a.age == 0 || now) {
				spawn(g, a.bulletKind, a.x, a.y, 20 + Game.loopCount * 10, 0, 0,
						-250, 0);
			}
		} else if (type == 4) { // 径向向左弹型
			if (a.age == 0 || now) {
				spawn(g, a.bulletKind, a.x, a.y, 20 + Game.loopCount * 10, 0, 0,
						250, 0);
			}
		} else if (type == 5) {// 单发连续
			// Mode 1 fires at a fixed angle. Angle 27 is the value the straight-down shots across
			// these patterns share.
			if (a.age == 0 || now)
				spawn(g, a.bulletKind, a.x, a.y, 20 + Game.loopCount * 10, 1, 27,
						0, 0);
		} else if (type == 6) { // 2炮
			if (a.age == 0 || now) {
				spawn(g, a.bulletKind, a.x -  140, a.y, 20 + Game.loopCount * 10, 1, 27, 0, 0);
				spawn(g, a.bulletKind, a.x + 140, a.y, 20 + Game.loopCount * 10, 1, 27, 0, 0);
			}
		} else if (type == 7) { // 快乐3炮弹幕
			if (a.age == 0 || now) {
				spawn(g, 0, a.x, a.y, 25 + Game.loopCount * 5, 1, 27, 0, 0);
				spawn(g, 0, a.x - 100, a.y, 25 + Game.loopCount * 5, 1, 24, 0, 0);
				spawn(g, 0, a.x + 100, a.y, 25 + Game.loopCount * 5, 1, 30, 0, 0);
			}
		} else if (type == 8) { // 2炮连发3次
			if (a.age == 0 || a.age == 20 || a.age == 40) {
				spawn(g, a.bulletKind, a.x - 140, a.y, 20 + Game.loopCount * 10, 1, 27, 0, 0);
				spawn(g, a.bulletKind, a.x +  140, a.y, 20 + Game.loopCount * 10, 1, 27, 0, 0);
			}
		} else if (type == 9) { // 5炮横向扇形,固定向下
			if (a.age == 0 || now) {
				// i takes the values 0,2,4,6,8, giving x offsets of -200, -100, 0, 100, 200 and
				// angles 23, 25, 27, 29, 31, which make a five-way fan.
				for (byte i = 0; i <= 8; i += 2) {
					spawn(g, a.bulletKind, a.x - 200 + 50 * i, a.y, 25 + Game.loopCount * 5, 1,
							23 + i, 0, 0);
				}
			}
		} else if (type == 10) { // 旋转射击
			// Fires once per tick for ages 0–17 at angles 0, 2, …, 34, so the direction sweeps.
			// Type 11 sweeps the same range backwards, from 36 down to 2.
			if (a.age < 18 || now)
				spawn(g, a.bulletKind, a.x, a.y, 15 + Game.loopCount * 5, 1, a.age * 2,
						0, 0);
		} else if (type == 11) { // 反向旋转射击
			if (a.age < 18 || now)
				spawn(g, a.bulletKind, a.x, a.y, 15  + Game.loopCount * 5, 1,
						(18 - a.age) * 2, 0, 0);
		} else if (type == 12) { // 2炮射击
			if (a.age == 0 || now) {
				// Aims at the ship directly through angleTo, so the two shots always fire 2 units
				// either side of the aim. This works even when spawn would refuse an aimed mode-0
				// shot.
				byte angle = MathUtil.angleTo(Player2.shipX - a.x, Player2.shipY - a.y);// 角度对准自机
				spawn(g, a.bulletKind, a.x, a.y, 25 + Game.loopCount * 5, 1, angle - 2,
						0, 0);
				spawn(g, a.bulletKind, a.x, a.y, 25 + Game.loopCount * 5, 1, angle + 2,
						0, 0);
			}
		} else if (type == 13) { // 3炮 中间对准自机侧边夹角3扇形
			if (a.age == 0 || now) {
				// The centre shot is an aimed mode-0 spawn, and its return value seeds the side
				// angles. If spawn refuses it (no free slot, or the ship is above y), it returns 0
				// and the side shots go out at -3 and +3 instead.
				byte angle = spawn(g, a.bulletKind, a.x, a.y, 25 + Game.loopCount * 5, 0, 0,
						0, 0);// 角度对准自机
				spawn(g, a.bulletKind, a.x, a.y, 25 + Game.loopCount * 5, 1, angle - 3,
						0, 0);
				spawn(g, a.bulletKind, a.x, a.y, 25 + Game.loopCount * 5, 1, angle + 3,
						0, 0);
			}
		} else if (type == 14) { // 4炮
			if (a.age == 0 || now) {
				byte angle = MathUtil.angleTo(Player2.shipX - a.x, Player2.shipY - a.y);// 角度对准自机
				spawn(g, a.bulletKind, a.x, a.y, 25 + Game.loopCount * 5, 1, angle - 2,
						0, 0);
				spawn(g, a.bulletKind, a.x, a.y, 25 + Game.loopCount * 5, 1, angle + 2,
						0, 0);
				spawn(g, a.bulletKind, a.x, a.y, 25 + Game.loopCount * 5, 1, angle - 5,
						0, 0);
				spawn(g, a.bulletKind, a.x, a.y, 25 + Game.loopCount * 5, 1, angle + 5,
						0, 0);
			}
		} else if (type == 15) { // 5炮
			if (a.age == 0 || now) {
				byte angle = spawn(g, a.bulletKind, a.x, a.y, 25 + Game.loopCount * 5, 0, 0,
						0, 0);// 角度对准自机
				spawn(g, a.bulletKind, a.x, a.y, 25 + Game.loopCount * 5, 1, angle - 3,
						0, 0);
				spawn(g, a.bulletKind, a.x, a.y, 25 + Game.loopCount * 5, 1, angle + 3,
						0, 0);
				spawn(g, a.bulletKind, a.x, a.y, 25 + Game.loopCount * 5, 1, angle - 6,
						0, 0);
				spawn(g, a.bulletKind, a.x, a.y, 25 + Game.loopCount * 5, 1, angle + 6,
						0, 0);
			}
		} else if (type == 16) { // 2炮连发2次,都对准自机扇形2炮
			if (a.age == 0 || a.age == 20) {
				byte angle = MathUtil.angleTo(Player2.shipX - a.x, Player2.shipY - a.y);// 角度对准自机
				spawn(g, a.bulletKind, a.x, a.y, 25 + Game.loopCount * 5, 1, angle - 2,
						0, 0);
				spawn(g, a.bulletKind, a.x, a.y, 25 + Game.loopCount * 5, 1, angle + 2,
						0, 0);
			}
		} else if (type == 17) { // 3炮连发2次,都对准自机边3炮扇向
			if (a.age == 0 || a.age == 20) {
				byte angle = spawn(g, a.bulletKind, a.x, a.y, 25 + Game.loopCount * 5, 0, 0,
						0, 0);// 角度对准自机
				spawn(g, a.bulletKind, a.x, a.y, 25 + Game.loopCount * 5, 1, angle - 3,
						0, 0);
				spawn(g, a.bulletKind, a.x, a.y, 25 + Game.loopCount * 5, 1, angle + 3,
						0, 0);
			}
		} else if (type == 18) { // 每隔30帧依次使用12~15型弹幕
			// At ages 30, 60, 90 and 120 this recurses with type 11 + age/30, that is 12, 13, 14
			// and 15 in turn, with now=true. The chosen pattern therefore fires even though its
			// own age test fails.
			if (a.age <= 120 && (a.age % 30) == 0) {
				if (a.age == 0)
					spawn(g, a.bulletKind, a.x, a.y, 25 + Game.loopCount * 5, 0, 0, 0,
							0);// 角度对准自机
				else
					emitEffect(g, a, (byte) (11 + (a.age / 30)), true,param);
			}
		} else if (type == 19) { // 横向向下扇形弹幕（城堡）间隔为3
			if (a.age == 0 || now) {
				// i runs 0, 3, …, 33, which gives twelve bullets at evenly spaced angles.
				for (byte i = 0; i <= 33; i += 3) {
					spawn(g, 0, a.x, a.y, 30 + Game.loopCount * 10, 1, i, 0,
							0);
				}
			}
		} else if (type == 20) { // 点射弹幕
			// Fires every third tick from age 0 to 21, eight shots in all, straight down.
			if ((a.age % 3 == 0 && a.age <= 21) || now) {
				spawn(g, 0, a.x, a.y, 40 + Game.loopCount * 10, 1, 27, 0,
						0);
			}
		} else if (type == 21) { // 散射弹幕
			if ((a.age % 3 == 0 && a.age <= 39) || now) {
				spawn(g, 0, a.x + MathUtil.rand(a.seed, 100) - 50, a.y + MathUtil.rand(a.seed, 100) - 50,
						MathUtil.rand(a.seed, 40) + 5, 1, MathUtil.rand(a.seed, 36), 0,
						0);
			}
		} else if (type == 22) { // 横向扇形*1，直线2，自机2扇 复合
			// Both fans repeat every 200 ticks, at ages 0 and 70 of each cycle. The aimed
			// three-way shot below repeats every 60 ticks, at 30, 90, 150 and so on.
			if (a.age % 200 == 0)
				for (byte i = 0; i <= 33; i += 3) {
					spawn(g, 0, a.x, a.y, 35 + Game.loopCount * 5, 1, i, 0,
							0);
				}
			if (a.age % 200 == 70)
				for (byte i = 0; i <= 33; i += 3) {
					spawn(g, 0, a.x, a.y, 35 + Game.loopCount * 5, 1, i, 0,
							0);
				}
			if (a.age % 60 == 30) {
				byte angle = spawn(g, 0, a.x, a.y, 25 + Game.loopCount * 5, 0, 0,
						0, 0);// 角度对准自机
				spawn(g, 0, a.x, a.y, 25 + Game.loopCount * 5, 1, angle - 3,
						0, 0);
				spawn(g, 0, a.x, a.y, 25 + Game.loopCount * 5, 1, angle + 3,
						0, 0);
			}
		} else if (type == 23) { // 扇形单炮，扇形双炮，横向下
			// The window test uses age modulo 200, but the angles use the raw age. Age 0 gives
			// angles -9 and 27, and age 3 gives -8 and 26, so the two streams sweep towards each
			// other.
			int t = a.age % 200;
			if (t < 108) {
				if (a.age % 3 == 0) {
					// left
					spawn(g, 0, a.x, a.y, 20 + Game.loopCount * 5, 1,
							a.age / 3 - 9, 0, 0);
					// right
					spawn(g, 0, a.x, a.y, 20 + Game.loopCount * 5, 1,
							27 - a.age / 3, 0, 0);
				}
			}
			// Paired side shots fire at ages 40, 50 and 60 of every 120-tick cycle, from x-140 and
			// x+140.
			t = a.age % 120;
			if (t == 40 || t == 50 || t == 60) {
				// left
				spawn(g, 0, a.x - 140, a.y, 30 + Game.loopCount * 10, 1, -9,
						0, 0);
				// right
				spawn(g, 0, a.x +  140, a.y, 30 + Game.loopCount * 10, 1, -9,
						0, 0);
			}

			// Once every 160 ticks (at remainder 35), eighteen bullets fire at even angles 0 to
			// 34.
			t = a.age % 160;
			if (t == 35) {
				for (byte i = 0; i < 36; i += 2) {
					spawn(g, 0, a.x, a.y, 30 + Game.loopCount * 10, 1, i, 0,
							0);
				}
			}
		} else if (type == 24) { // 自机狙2炮，中间自机照明弹3炮3扇，自机侧边夹2，自机侧边慢3，横向扇形*2，直线2，
			// MIDDLE
			int t = a.age % 30;
			if (t == 20) {
				byte angle = spawn(g, 0, a.x, a.y, 30 + Game.loopCount * 10, 0, 0,
						0, 0);
				spawn(g, 0, a.x, a.y, 30 + Game.loopCount * 10, 1, angle - 3,
						0, 0);
				spawn(g, 0, a.x, a.y, 30 + Game.loopCount * 10, 1, angle + 3,
						0, 0);
			}

			t = a.age % 40;
			if (t == 10) {
				byte angle = MathUtil.angleTo(Player2.shipX - a.x, Player2.shipY - a.y);// 2连自机狙
				spawn(g, 0, a.x - 100, a.y, 15 + Game.loopCount * 5, 1, angle - 2,
						0, 0);
				spawn(g, 0, a.x + 100, a.y, 15 + Game.loopCount * 5, 1, angle + 2,
						0, 0);
			}
			t = a.age % 200;
			// Every other tick in the first 72 of each 200, two streams sweep in opposite
			// directions from angle 9. For example, age 10 gives angles 14 and 4.
			if (t < 72 && a.age % 2 == 0) {
				spawn(g, 0, a.x, a.y, 20 + Game.loopCount * 5, 1,
						a.age / 2 + 9, 0, 0);
				spawn(g, 0, a.x, a.y, 20 + Game.loopCount * 5, 1,
						9 - a.age / 2, 0, 0);
			}

			// Only ages 0 to 24 fire here, nine volleys of three straight-down shots from 80 units
			// below the actor.
			if (a.age % 3 == 0 && a.age >= 0 && a.age <= 24) {
				// left
				spawn(g, 0, a.x - 180, a.y + 80, 40 + Game.loopCount * 15, 1,
						27, 0, 0);
				// MIDDLE
				spawn(g, 0, a.x, a.y + 80, 40 + Game.loopCount * 15, 1, 27, 0,
						0);
				// right
				spawn(g, 0, a.x + 180, a.y + 80, 40 + Game.loopCount * 15, 1,
						27, 0, 0);
			}
		} else if (type == 25) {
			// 阶梯型辉夜扫射
			if (a.age == 10 || a.age == 40 || a.age == 60) {
				// Eight shots at angles 20, 22, …, 34 from the left point at ages 10, 40 and 60,
				// then from the right point at ages 20, 50 and 70. Speed here is loopCount + 24,
				// not a multiple of the loop.
				for (byte i = 0; i < 8; i++) {
					spawn(g, 0, a.x - 300, a.y + 100, Game.loopCount + 24, 1,
							20 + i * 2, 0, 0);
				}
			} else if (a.age == 20 || a.age == 50 || a.age == 70) {
				for (byte i = 0; i < 8; i++) {
					spawn(g, 0, a.x + 300, a.y + 100, Game.loopCount + 24, 1,
							20 + i * 2, 0, 0);
				}
			}

			if (a.age % 6 == 0 && a.age >= 0 && a.age <= 24) {
				// MIDDLE
				spawn(g, 0, a.x, a.y + 80, 20 + Game.loopCount * 15, 1, 27, 0,
						0);
			}
		} else if (type == 26) {
			// 复合型辉夜
			if (a.age <= 50 && (a.age % 6) == 0) {
				// From ages 0 to 48 the angle climbs as 22 + age/5 (age 30 gives 28). From 54 to
				// 96 the else branch takes over with 42 - age/5, so age 60 gives 30 and the sweep
				// turns back.
				spawn(g, 0, a.x, a.y, Game.loopCount + 24, 1, 22 + a.age / 5,
						0, 0);
			} else if (a.age <= 100 && (a.age % 6) == 0) {
				spawn(g, 0, a.x, a.y, Game.loopCount + 24, 1,
						31 - a.age / 5 + 11, 0, 0);
			}

			if (a.age % 6 == 0 && a.age >= 0 && a.age <= 24) {
				// left
				spawn(g, 0, a.x - 180, a.y + 80, 20 + Game.loopCount * 15, 1,
						27, 0, 0);
				// MIDDLE
				spawn(g, 0, a.x, a.y + 80, 20 + Game.loopCount * 15, 1, 27, 0,
						0);
				// right
				spawn(g, 0, a.x + 180, a.y + 80, 20 + Game.loopCount * 15, 1,
						27, 0, 0);
			}
		} else if (type == 27) {
			// 松鼠扫射复合
			if (a.age % 4 == 0 && a.age <= 150) {
				// The integer division age/16 changes the angle only every 16 ticks. Ages 0–15
				// fire at 18 and 36, ages 16–31 at 20 and 34, so the two guns converge in steps.
				spawn(g, 0, a.x - 210, a.y, 30 + Game.loopCount, 1,
						18 + a.age / 16 * 2, 0, 0);
				spawn(g, 0, a.x + 210, a.y, 30 + Game.loopCount, 1,
						36 - a.age / 16 * 2, 0, 0);
			}
			if (a.age % 6 == 0 && a.age >= 0 && a.age <= 24) {
				// MIDDLE
				spawn(g, 0, a.x, a.y + 80, 20 + Game.loopCount * 15, 1, 27, 0,
						0);
			}
		} else if (type == 28) {
			// 喷射型小文
			if (a.age < 16 && a.age % 2 == 0) {
				spawn(g, a.bulletKind, a.x, a.y + 50, 25 + Game.loopCount * 5 + a.age * 2, 1,
						27, 0, 0);
			}
		} else if (type == 29) {
			// 旋转扇形星星扫射——奇数
			if (a.age == 0) {
				// The pair sits either side of the actor, offset along sin/cos of param. The
				// spacing narrows from 12/100 to 10/100 to 8/100 at ages 0, 2 and 4 while speed
				// rises from 25 to 35, so the later shots catch up with the earlier ones.
				spawn(g, a.bulletKind, a.x + MathUtil.sin(param) * 12 / 100,
						a.y + MathUtil.cos(param) * 8 / 100, 25 + Game.loopCount * 5,
						1, param, 0, 0);
				spawn(g, a.bulletKind, a.x - MathUtil.sin(param) * 12 / 100,
						a.y - MathUtil.cos(param) * 8 / 100, 25 + Game.loopCount * 5,
						1, param, 0, 0);
			} else if (a.age == 2) {
				spawn(g, a.bulletKind, a.x + MathUtil.sin(param) * 10 / 100,
						a.y + MathUtil.cos(param) * 8 / 100, 30 + Game.loopCount * 5,
						1, param, 0, 0);
				spawn(g, a.bulletKind, a.x - MathUtil.sin(param) * 10 / 100,
						a.y - MathUtil.cos(param) * 8 / 100, 30 + Game.loopCount * 5,
						1, param, 0, 0);
			} else if (a.age == 4) {
				spawn(g, a.bulletKind, a.x + MathUtil.sin(param) * 8 / 100,
						a.y + MathUtil.cos(param) * 8 / 100, 35 + Game.loopCount * 5,
						1, param, 0, 0);
				spawn(g, a.bulletKind, a.x - MathUtil.sin(param) * 8 / 100,
						a.y - MathUtil.cos(param) * 8 / 100, 35 + Game.loopCount * 5,
						1, param, 0, 0);
			}
		} else if (type == 30) {
			// 旋转星星散射型独眼双日
			if (a.age < 20 && a.age % 2 == 0) {
				spawn(g, a.bulletKind, a.x, a.y, a.age + 20 + Game.loopCount * 5, 1,
						param + a.age / 2 - 3, 0, 0);
				spawn(g, a.bulletKind, a.x + MathUtil.sin(param) * 8 / 100,
						a.y + MathUtil.cos(param) * 8 / 100, a.age + 20 + Game.loopCount * 5,
						1, param + a.age / 2 - 3, 0, 0);
				spawn(g, a.bulletKind, a.x - MathUtil.sin(param) * 8 / 100,
						a.y - MathUtil.cos(param) * 8 / 100, a.age + 20 + Game.loopCount * 5,
						1, param + a.age / 2 - 3, 0, 0);
			}
		} else if (type == 31) {
			//小文
			if (a.age < 20 && a.age % 4 == 0) {
				for (byte i = 0; i < 4; i++) {
					// Random.nextInt() may be negative, so nextInt() % 10 lies in -9..9. After the
					// *10 each offset ranges from -90 to 90 around the actor.
					spawn(g, a.bulletKind, a.x + Game.rng.nextInt() % 10 * 10,
							a.y + Game.rng.nextInt() % 10 * 10,
							25 + a.age + Game.loopCount * 5, 1, param, 0, 0);
				}
			}
		} else if (type == 32) {
			// 近场旋转星星散射型独眼双日*1.5
			if (a.age < 20 && a.age % 2 == 0) {
				spawn(g, a.bulletKind, a.x, a.y, a.age * 2 + 20 + Game.loopCount * 5, 1,
						param, 0, 0);
				spawn(g, a.bulletKind, a.x + MathUtil.sin(param) * 8 / 100,
						a.y + MathUtil.cos(param) * 8 / 100, a.age * 2 + 20 + Game.loopCount * 5,
						1, param, 0, 0);
				spawn(g, a.bulletKind, a.x - MathUtil.sin(param) * 8 / 100,
						a.y - MathUtil.cos(param) * 8 / 100, a.age * 2 + 20 + Game.loopCount * 5,
						1, param, 0, 0);
			}
		} else if (type == 33) {
			// 近场旋转星星散射型独眼双日*1
			if (a.age < 20 && a.age % 2 == 0) {
				spawn(g, a.bulletKind, a.x, a.y, a.age + 20 + Game.loopCount * 5, 1,
						param + a.age / 4 - 3, 0, 0);
			}
		} else if (type == 34) {
			if (a.age < 18  || now) {
				// Angles are cast to byte before calling sin and cos, matching the byte argument
				// used elsewhere. The two shots sit on opposite sides of the actor, 5/100 of the
				// sine and cosine value apart.
				spawn(g, a.bulletKind, a.x + MathUtil.sin((byte) (a.age * 2)) * 5 / 100,
						a.y + MathUtil.cos((byte) (a.age * 2)) * 5 / 100, 15 + Game.loopCount * 5,
						1, a.age * 2, 0, 0);
				spawn(g, a.bulletKind, a.x - MathUtil.sin((byte) (a.age * 2)) * 5 / 100,
						a.y - MathUtil.cos((byte) (a.age * 2)) * 5 / 100, 15 + Game.loopCount * 5,
						1, a.age * 2, 0, 0);
			}
			if (a.age % 25 == 0 || now) {
				for (byte i = 0; i <= 8; i += 2) {
					spawn(g, a.bulletKind, a.x - 200 + 50 * i, a.y, 25 + Game.loopCount * 5, 1,
							23 + i, 0, 0);
				}
			}
		} else if (type == 35) {
			// 爱丽丝密错
			if (a.age < 60 && a.age % 3 == 0) {
				// Two groups of three shots, at age+0/2/4 and age+18/20/22, rotate together by 3
				// every third tick up to age 57.
				spawn(g, a.bulletKind, a.x, a.y, 25 + Game.loopCount * 5, 1, a.age,
						0, 0);
				spawn(g, a.bulletKind, a.x, a.y, 25 + Game.loopCount * 5, 1, a.age + 2,
						0, 0);
				spawn(g, a.bulletKind, a.x, a.y, 25 + Game.loopCount * 5, 1, a.age + 4,
						0, 0);
				spawn(g, a.bulletKind, a.x, a.y, 25 + Game.loopCount * 5, 1,
						a.age + 4 + 14, 0, 0);
				spawn(g, a.bulletKind, a.x, a.y, 25 + Game.loopCount * 5, 1,
						a.age + 4 + 14 + 2, 0, 0);
				spawn(g, a.bulletKind, a.x, a.y, 25 + Game.loopCount * 5, 1,
						a.age + 4 + 14 + 4, 0, 0);
			}
		} else if (type == 36) {
			// 爱丽丝横向错
			if (a.age < 60 && a.age % 3 == 0) {
				spawn(g, a.bulletKind, a.x, a.y, 25 + Game.loopCount * 5, 1, 7 + a.age,
						0, 0);
				spawn(g, a.bulletKind, a.x + MathUtil.sin((byte) (7 + a.age)) * 10 / 100,
						a.y + MathUtil.cos((byte) (7 + a.age)) * 10 / 100,
						25 + Game.loopCount * 5, 1, 7 + a.age, 0, 0);
				spawn(g, a.bulletKind, a.x - MathUtil.sin((byte) (7 + a.age)) * 10 / 100,
						a.y - MathUtil.cos((byte) (7 + a.age)) * 10 / 100,
						25 + Game.loopCount * 5, 1, 7 + a.age, 0, 0);

				spawn(g, a.bulletKind, a.x, a.y, 25 + Game.loopCount * 5, 1, 11 - a.age,
						0, 0);
				spawn(g, a.bulletKind, a.x + MathUtil.sin((byte) (11 - a.age)) * 10 / 100,
						a.y + MathUtil.cos((byte) (11 - a.age)) * 10 / 100,
						25 + Game.loopCount * 5, 1, 11 - a.age, 0, 0);
				spawn(g, a.bulletKind, a.x - MathUtil.sin((byte) (11 - a.age)) * 10 / 100,
						a.y - MathUtil.cos((byte) (11 - a.age)) * 10 / 100,
						25 + Game.loopCount * 5, 1, 11 - a.age, 0, 0);
			}

			if (a.age % 6 == 0 && a.age >= 0 && a.age <= 12) {
				// left
				spawn(g, 0, a.x - 180, a.y + 80, 40 + Game.loopCount * 15, 1,
						27, 0, 0);
				// MIDDLE
				spawn(g, 0, a.x, a.y + 80, 40 + Game.loopCount * 15, 1, 27, 0,
						0);
				// right
				spawn(g, 0, a.x + 180, a.y + 80, 40 + Game.loopCount * 15, 1,
						27, 0, 0);
			}
		}
	}

	static void draw(GameImages g, Bullet b) {
		// The source X steps by one frame width per animation frame. The destination is centred by
		// subtracting half the frame size: a kind-0 bullet at x = 1000 is drawn from pixel 100 - 3
		// = 97.
		Painter.draw(g.graphics, GameImages.bulletsImage, FRAME_TABLE[b.kind * 5]
				+ b.frame * FRAME_TABLE[b.kind * 5 + 2], FRAME_TABLE[b.kind * 5 + 1], b.x / 10
				- FRAME_TABLE[b.kind * 5 + 2] / 2, b.y / 10 - FRAME_TABLE[b.kind * 5 + 3] / 2,
				FRAME_TABLE[b.kind * 5 + 2], FRAME_TABLE[b.kind * 5 + 3]);
	}
	
	/**
	 * kind selects the FRAME_TABLE row and depth is the speed. In mode 0 the bullet aims at the
	 * ship shifted by (x2, y2); in mode 2 it aims at the point (x2, y2); in mode 1 it fires at the
	 * given angle. Returns the angle used, or 0 when nothing spawns.
	 */
	static byte spawn(GameImages g, int kind, int x, int y, int depth, int mode, int angle, int x2, int y2) {
		// An aimed mode-0 shot is dropped when the ship is above the spawn point. Callers that
		// reuse the returned angle then get 0.
		if (g.bulletCount == -1 || (mode == 0 && Player2.shipY < y))
			return 0;
		// Pops the head of the free stack.
		Bullet b = g.bullets[g.bulletCount];
		g.bulletCount = b.nextSlot;
		Bullet bt;
		// Appends at the tail. When the list is empty, the new entry also becomes the head.
		if (g.firstBulletSlot != -1) {
			bt = g.bullets[g.firstBulletSlot];
			bt.nextSlot = b.slot;
		} else {
			g.firstBulletIndex = b.slot;
		}
		b.prevSlot = g.firstBulletSlot;
		b.nextSlot = -1;
		g.firstBulletSlot = b.slot;
		b.frame = 0;
		b.kind = (byte) kind;
		b.x = (short) x;
		b.y = (short) y;
		// Mode 1 and any other mode keep the caller's angle unchanged.
		if (mode == 0)
			angle = MathUtil.angleTo(Player2.shipX + x2 - x, Player2.shipY + y2 - y);
		else if (mode == 2) {// 对准指定点
			angle = MathUtil.angleTo(x2 - x, y2 - y);
		}
		// For example, depth 20 gives a per-tick step of 20*cos/1000, so the magnitude of cos and
		// sin sets the scale. The minus sign on dy flips the sine term into screen coordinates,
		// where y grows downward.
		b.dx = (short) (depth * MathUtil.cos((byte) angle) / 1000);
		b.dy = (short) (-depth * MathUtil.sin((byte) angle) / 1000);

		return (byte) angle;
	}

	static boolean isOffScreen(Bullet b) {
		// The bounds are in the same tenth-pixel units as x and y, with a 60-unit margin past the
		// low edges.
		return b.y < -60 || b.y > Constants.HEIGHT * 10 || b.x < -60 || b.x > Constants.WIDTH * 10;
	}
	
	static boolean update(GameImages g, Bullet b){
		// While bit 1 of powerFlags is set, bullets move at half speed; the shift rounds negative
		// steps down.
		if ((Player2.powerFlags & 1) != 1) {
			b.x += b.dx;
			b.y += b.dy;
		} else {
			b.x += (b.dx >> 1);
			b.y += (b.dy >> 1);
		}
		// The frame count comes from the kind's fifth table entry, so kind 0 cycles through frames
		// 0–3 and kind 1 through 0–1.
		if (++b.frame >= FRAME_TABLE[b.kind * 5 + 4])// 加一帧
			b.frame = 0;
		// Drawing happens before the off-screen test, so a bullet is still drawn on the tick it
		// leaves the screen.
		draw(g, b);// 画像，这里传进去的是那个对应的array元素

		if (isOffScreen(b))// 判断为删除
			recycle(g, b);
		else {
			// While the reward row is shown, bullets are only cleared where they meet the dialog
			// area. The ship cannot be hit during that time. The size arguments are half of each
			// frame's width and height in tenth-pixel units.
			if (Game.showRewardRow) {
				if (MathUtil.overlaps((Game.dialogX * 10 + 90),
						(Game.dialogY * 10 + 90), (450), (160), (b.x),
						(b.y), (FRAME_TABLE[b.kind * 5 + 2] * 5),
						(FRAME_TABLE[b.kind * 5 + 3] * 5)))
					recycle(g, b);
			} else {
				// 不满足无敌时
				if (Player2.specialTimer == 0
						&& MathUtil.overlaps((Player2.shipX),
								(Player2.shipY), (Player2.shipImage.getWidth()
										/ 3 * 10 / 4),
								(Player2.shipImage.getHeight() * 10 / 4), (b.x),
								(b.y), (FRAME_TABLE[b.kind * 5 + 2] * 5),
								(FRAME_TABLE[b.kind * 5 + 3] * 5))) {
					// The bullet is recycled on contact even when bit 2 of powerFlags is set. That
					// bit only skips the death handling below.
					recycle(g, b);
					if ((Player2.powerFlags & 2) != 2) {
						// The dialog path runs only when Game.tickTimeUp() returns true.
						if (Game.tickTimeUp()) {
							g.canvas.smsFrame.setMessage("发送一条短信，取得飞机复活的机会，不用从头开始，保留当前分数。每条收取信息费2元，无需包月。",
									"_RELIVE", null);
							// Runs the message dialog and branches on its returned state.
							int ret = g.canvas.smsFrame.runSmsDialog();
							if (ret == g.canvas.smsFrame.STATE_FAILED
									|| ret == g.canvas.smsFrame.STATE_DONE) {
								// On a failed or finished dialog, the game is reset, the ship is
								// given specialTimer 1, and an effect is spawned at its position.
								Player2.deathTimer = 1;
								g.resetGame();
								Player2.specialTimer = 1;
								Pickup.spawn(g, (byte) 0, true, Player2.shipX, Player2.shipY);
								// Returning true tells the caller the game state was reset, so it
								// should stop using this entry. This is the only path that returns
								// true.
								return true;
							} else if (ret == g.canvas.smsFrame.STATE_SENDING) {
								// While the dialog is still sending, this only sets recoverTime,
								// and the bullet has already been recycled.
								Player2.recoverTime = Game.MAX_GAUGE;
							}
						}

					}
				}
			}
		}
		// false means the caller can keep going through the list. The entry itself may already
		// have been recycled.
		return false;
	}
}
