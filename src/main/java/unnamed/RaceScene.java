/*
 * Runs one boxing bout as a frame-driven state machine: sceneState picks which update method
 * onUpdate calls and what onPaint draws, and subState counts steps inside that state. Each update
 * method moves the bout on by writing the next state itself. A typical path goes intro (4), round
 * banner (5), round start (6), fight (7), then knockdown handling (8 to 9, or the aiming mini game
 * 14 to 15 when the player goes down), or the score table (10 to 11) and back to 5 for the next
 * round, and ends with result setup (12) and the result screen (13). handleAction turns keys into
 * attack and pose requests on the player Fighter, updateTarget does the same for the opponent, and
 * both Fighters get them through Fighter.update each fight frame. pickPoints, updateTarget and
 * updateRound share pointData, pointIndex and countdown to pace alternating attack series, and
 * timers such as elapsed, stageTime and phase are reused by several states, so each state resets
 * them when it starts.
 */
package unnamed;

import com.cymevia.aliboxing3d.App;

import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class RaceScene extends Scene {

	/**
	 * Guide arrow picked by updateRound and drawn by drawGuide: 0 hides it, and 2, 4, 6 and 8 each
	 * select one of the four frames stacked vertically in ruleMarkSmall.
	 */
	private int lastGuide = 0;

	/**
	 * Set by startRound; from then on the fight states also paint the round clock and the health
	 * and energy bars.
	 */
	private boolean paused = false;

	/**
	 * Render lists that onPaint hands to paintLayers in this order: flash layer, HUD, then
	 * fighters and effects. flashLayers holds flashBase, which is null unless gymPage is 2.
	 */
	public Renderable[] flashLayers;

	public Renderable[] hudLayers;

	public Renderable[] sceneLayers;
	public Fighter player;
	public Fighter opponent;

	public BoxerSceneObject opponentModel; // the opponent's boxer
	public AnimatedMesh gloves; // the player's gloves
	public AnimatedSceneObject sweatFX;
	public AnimatedSceneObject flashBase;
	public AnimatedSceneObject stompFX;

	public RingScene sceneHud;

	public Image logoTitle;
	public Image logoExpression;
	public Image logoBase;
	/**
	 * Shows the tens digit of the round clock, while digitBig shows the ones digit; updateClock
	 * sets both frames.
	 */
	public ImageStrip digitOnesLive;
	public ImageStrip digitBig;

	public Image imgResult5;
	public Image imgResult6;
	public Image panelLeftL;
	public Image panelRightL;

	public Image ruleMarkSmall;
	public Image ruleMarkBig;

	public Sprite overlayA;
	public Sprite overlayB;
	public Sprite fade = null;

	/**
	 * True while the intro splash alpha is above zero (updateIntro case 10); onPaint draws the
	 * full-screen logo panel only then.
	 */
	public boolean showOverlay = false;
	public ImageStrip timerDigit;
	public ImageStrip timerShadow;
	/**
	 * Mini-game image whose x and y updateIntroPan derives from offsetX and offsetY every frame.
	 */
	public AlphaImage target;
	public ScrollText scanText;

	public ImageStrip digitTensRival;
	public ImageStrip digitOnesRival;
	public ImageStrip digitTensPlayer;
	public ImageStrip digitOnesPlayer;

	/**
	 * Score-table digit strips built by setupResults. Slots i*2 and i*2+1 hold the tens and ones
	 * of the first mark for round i+1, and slots i*2+10 and i*2+11 the tens and ones of the second
	 * mark, so 20 slots cover five rounds.
	 */
	public ImageStrip[] scoreDigits = new ImageStrip[20];

	public boolean showTimerPanel;
	/**
	 * Main state: 4 intro, 5 round banner, 6 round start, 7 fight, 8 knockdown bookkeeping, 9
	 * break or knockout wait, 10 score setup, 11 score table, 12 result setup, 13 result screen,
	 * 14 mini-game setup, 15 mini game.
	 */
	public byte sceneState;
	public byte subState;
	/**
	 * Banner step in updateIntro case 2: 0 waits 400 ms with no text, 1 builds the next message,
	 * and 3 holds it for 6000 ms before going back to 0.
	 */
	public byte bannerStage;
	/**
	 * Splash fade step in updateIntro case 10: 0 waits, 1 fades in, 2 holds, 3 fades out and 4
	 * stops the fade.
	 */
	public byte flashStage;
	public boolean playerTurn;
	/**
	 * Set by checkRival whenever the player is ready and has no attack requested in that frame;
	 * updateRound grants a third of maxEnergy if it is still set when the player's attack window
	 * runs out.
	 */
	public boolean hasTarget;
	public boolean roundOver; // round finished
	/**
	 * attackCount last counted by updateRound, so one attack advances pointIndex only once,
	 * however many frames it stays in state 1.
	 */
	public int lastPoint;
	public int pointIndex;
	public int pointCount; // points in this round
	/**
	 * Remaining camera shake in ms; updateCamera jitters yaw and pitch while it is positive, and
	 * resetCars clears it.
	 */
	public int shakeTime;
	/**
	 * Remaining hit flash in ms; onUpdate counts it down to 0 and sets the flash alpha to
	 * hitFlash/512, so 256 gives half opacity.
	 */
	public int hitFlash;
	/**
	 * Time left in ms before the current attack series ends; updateRound refills it from pointData
	 * while the attacker swings and hands the turn over once it drops below zero with the attacker
	 * idle.
	 */
	public int countdown;
	public int roundTimer; // delay before the round ends
	/**
	 * Fighter that finishRound, updateFlash, startRace and onPaint treat as the one knocked down.
	 */
	public Fighter downed;
	public int pointDelay;
	/**
	 * Flat pairs, one per planned attack: even index is the move slot (0 or 1), odd index is the
	 * delay in ms allowed before that attack.
	 */
	public int[] pointData;
	/**
	 * Raw round scores, two per round: finishRound adds to slot round*2 when the opponent goes
	 * down and to round*2+1 when the player does.
	 */
	public int[] scores;
	/**
	 * Round marks that setupResults derives from scores, in the same two-per-round layout;
	 * startRace and the table totals sum them.
	 */
	public int[] scoreDigitValues;
	/**
	 * ms since the sway pattern last changed; updateRound rolls a new pattern when it reaches
	 * 2000, and setting it to 2000 forces a roll on the next idle frame.
	 */
	public int turnTimer;
	public int lastPattern;
	/**
	 * Sway pattern for updateSteering: 0 centred, 1 tilts to 15 degrees, 2 to -15 degrees.
	 */
	public int pattern;
	/**
	 * General timer in ms: counts up in the intro, banner and result camera, and counts down from
	 * 50000 as the round clock once startRound runs.
	 */
	public int elapsed;
	/**
	 * Per-step timer in ms that each state zeroes when it advances a step.
	 */
	public int stageTime;
	/**
	 * Step counter shared by the intro messages (0 to 4) and the banner fade in updateRaceTimer (0
	 * to 3).
	 */
	public int phase;
	/**
	 * ms until the next audience camera flash; only counted on gymPage 2.
	 */
	public int spotCooldown;
	public int flashTimer;
	/**
	 * Closing camera mode chosen by startRace: 0 to 3 after a win, 4 to 7 otherwise;
	 * updateCountdown reads it.
	 */
	public int skill;
	/**
	 * Sweat effect timer in ms; onUpdate counts it down and hides sweatFX once it reaches zero.
	 */
	public int selectedIndex;
	public boolean warned;
	/**
	 * Mini-game drift direction: 3 moves the target left (offsetX falls), 1 right, 0 up (offsetY
	 * falls), 2 down.
	 */
	public int moveDir;
	/**
	 * Mini-game motion: 0 drifting outward, 1 returning toward the centre, 2 back at the centre
	 * and about to choose a new direction.
	 */
	public int moveState;
	public int moveSpeed;
	/**
	 * Mini-game gauge fill from 0 to 3000; reaching 3000 ends the mini game as a success.
	 */
	public int progress;
	public int centerX;
	public int centerY;
	/**
	 * Set to 1 when the mini-game gauge fills, which sends the player back to the bout instead of
	 * a knockout.
	 */
	public int finished;
	/**
	 * Mini-game target offset from the screen centre in thousandths of a pixel, so 12000 is 12
	 * pixels; offsetY uses the same scale.
	 */
	public int offsetX;
	public int offsetY;
	/**
	 * Last direction key (1 to 4) seen in the mini game; updateIntroPan checks it against moveDir
	 * and clears it whenever a new drift starts.
	 */
	public int lastKeyCode;

	public Random random;

	private Image imgEventBg;
	private Image fullPanel;
	private Image imgEvent6;
	private Image imgResult7;
	private Image countdownImg;
	private Image championOverlay;
	private Image championBelt;
	private Image championBadge;
	private Image championLabel;
	private Image imgEvent5;
	private Image imgEvent4;
	private Image imgLose;
	private Image[] imgResult = new Image[5];
	private Image imgMark5;
	private Image imgMark7;
	private Image skyDigits;
	private Image panoramaTop;
	private Image panorama;
	private Image imgMark8;

	private AnimatedSceneObject flashFX;

	/**
	 * Tuning-table column from 0 to 3, taken from the win streak on gymPage 1 and fixed at 3
	 * elsewhere.
	 */
	public int difficulty;

	/**
	 * Guards startRace so the knockout path in updateFlash and state 12 don't run it twice for one
	 * bout.
	 */
	private boolean raceStarted;
	/**
	 * Set when this scene pushes the pause scene itself, so the resume that follows clears it
	 * instead of pushing the pause scene again.
	 */
	public boolean pauseLatched = false;

	/**
	 * Builds the whole bout up front: 3D objects, both Fighters and every image the rounds need,
	 * then starts in the intro state. Sounds are released first so each later state loads only its
	 * own set.
	 */
	public RaceScene () {
		super();

		raceStarted = false;
		random = new Random();
		scores = new int[10];
		scoreDigitValues = new int[10];

		keyPairs = PlaceholderLayer.keyPairs;

		SoundManager.releaseAll();

		// opponent difficulty
		if ((SaveData.gymPage == 1) && (SaveData.titles == 0)) {
			// Streak caps at 3 so it stays a valid tuning-table index; a streak of 5 gives
			// difficulty 3, a streak of 1 gives 1.
			difficulty = SaveData.streak;
			if (difficulty > 3) difficulty = 3;
		} else
			difficulty = 3;

		// load the hit flash effect
		this.flashFX = new AnimatedSceneObject("/fflash.m3g", this.state, false);
		this.flashFX.setTargetPosition(0, 0, 0);
		this.flashFX.updateFrame(0);

		this.gloves = new AnimatedMesh("/" + CarSet.glovesSet.fileName + ".mbac","/" + CarSet.glovesSet.imageName + ".bmp", this.state, AnimatedMesh.loadFlags);
		this.gloves.loadSequence(CarSet.glovesSet.carSet.animations, CarSet.glovesSet.moveIndex);
		this.gloves.visible = false;
		this.opponentModel = new BoxerSceneObject(CarSet.current, this.state);
		this.opponentModel.visible = false;

		this.opponent =new Fighter(this.opponentModel, CarSet.current);

		// The opponent's two move windows come from the difficulty column, so a longer streak
		// changes the timing the computer uses.
		this.opponent.moves[0].window = TuningTable.stepB[difficulty];
		this.opponent.moves[1].window = TuningTable.stepC[difficulty];

		// The player fighter wraps the gloves mesh, which updateCamera later moves with the
		// camera.
		this.player = new Fighter(gloves, CarSet.glovesSet);

		// load sweat effect
		this.sweatFX = new AnimatedSceneObject("/sweat0.m3g", this.state);
		this.sweatFX.setTargetPosition(0f, 0.8f, 1.6f);
		this.sweatFX.setAnimations(new float[][] {
				{ 100, 100, 600 },
				{ 100, 800, 1300 },
		});
		this.sweatFX.visible = false;

		// The spot and audience-flash objects exist only on gymPage 2; the flash block in onUpdate
		// and intro cases 1 and 2 run only on that page.
		if (SaveData.gymPage==2) {
			// load the spot effect
			this.stompFX = new AnimatedSceneObject("/spots.m3g", this.state);
			this.stompFX.setAnimations(new float[][] {
				{ 100, 100, 2666 },
			});
			this.stompFX.visible = false;

			// load the flash effect (camera flashes from audience)
			this.flashBase = new AnimatedSceneObject("/flash.m3g", this.state);
			this.flashBase.setAnimations(new float[][] {
				{ 60, 0, 460 },
			});
			this.flashBase.visible = false;
		}

		// Initialize HUD
		this.sceneHud = new RingScene(this.state);

		// Load assets
		ImageAssets.loadGroup((byte)1);

		// Every getImage call sits between loadGroup((byte)1) and the releaseGroup further down;
		// startRace uses the same bracket for the result images.
		this.imgMark8 = ImageAssets.getImage((byte)32);
		this.imgResult5 = ImageAssets.getImage((byte)5);
		this.imgResult6 = ImageAssets.getImage((byte)6);
		this.panelLeftL = ImageAssets.getImage((byte)3);
		this.panelRightL = ImageAssets.getImage((byte)4);
		this.ruleMarkSmall = ImageAssets.getImage((byte)0);
		this.ruleMarkBig = ImageAssets.getImage((byte)1);
		// The round clock uses two strips of one image: digitBig at x 120 and digitOnesLive one
		// digit width to its left, both at y 12.
		this.digitBig = new ImageStrip(ImageAssets.getImage((byte)2), 120, 12);
		this.digitOnesLive = new ImageStrip(ImageAssets.getImage((byte)2), 120 - this.digitBig.width, 12);
		this.imgEventBg = ImageAssets.getImage((byte)19);
		this.imgEvent6 = ImageAssets.getImage((byte)31);
		this.fullPanel = ImageAssets.getImage((byte)7);
		this.imgResult7 = ImageAssets.getImage((byte)20);
		this.countdownImg = ImageAssets.getImage((byte)8);
		// Five round-number images, indexed by round-1 in the round banner.
		for (int i = 0; i < 5; i++)
			this.imgResult[i] = ImageAssets.getImage((byte)(21+i));
		this.imgMark5 = ImageAssets.getImage((byte)2);

		this.imgMark7 = ImageAssets.getImage((byte)29);
		this.skyDigits = ImageAssets.getImage((byte)26);
		this.panoramaTop = ImageAssets.getImage((byte)28);
		this.panorama = ImageAssets.getImage((byte)27);

		// The intro splash shows one of two expression images depending on the gym page.
		this.logoExpression =
			(SaveData.gymPage==1) ?
			ImageAssets.getImage((byte)9) :
			ImageAssets.getImage((byte)10);

		Image logo = ImageAssets.getImage((byte)11);


		int mark;
		// Picks the splash badge: on gymPage 1 levelIndex % 4 gives 0 to 12, 1 to 13 and 2 or 3 to
		// 14, so a levelIndex of 6 shows 14; other pages cycle 15 to 18 by titles % 4.
		if (SaveData.gymPage==1) {
			switch (SaveData.levelIndex % 4) {
				case 0 :
					mark = 12;
				break;
				case 1 :
					mark = 13;
				break;
				default :
					mark = 14;
				break;
			}
		} else {
			switch ( SaveData.titles % 4) {
				case 0 :
					mark = 15;
				break;
				case 1 :
					mark = 16;
				break;
				case 2 :
					mark = 17;
				break;
				default :
					mark = 18;
				break;
			}
		}
		this.logoBase = ImageAssets.getImage((byte)mark);

		// Done
		this.logoTitle = logo;
		// updateRaceTimer raises round to 1 at the first banner, and the score arrays are indexed
		// with round-1.
		SaveData.round = 0;
		SaveData.knockout = false;
		ImageAssets.releaseGroup();

		// sceneLayers holds both fighters and all effects, while onPaint drops the whole list in
		// state 9 when the player is down.
		this.flashLayers = new Renderable[] {
			this.flashBase,
		};
		this.hudLayers = new Renderable[] {
			this.sceneHud,
		};
		this.sceneLayers = new Renderable[] {
			this.opponentModel,
			this.gloves,
			this.sweatFX,
			this.stompFX,
			this.flashFX,
		};

		// Clears any earlier outcome so the result screen shows only what startRace records for
		// this bout.
		SaveData.clearFightResult();

		// Initialize variables
		this.sceneState = 4;
		// Starts with the intro; updateIntro case 0 resets the ring on the first frame.
		this.subState = 0;
	}

	/**
	 * Draws one frame according to sceneState. The mini game returns early with its own 2D screen;
	 * all other states clear to black, paint the 3D layers, then add the 2D panels for the state
	 * and finish with the pause icon.
	 */
	public final void onPaint(Graphics g) {
		// No 3D layers in the mini game: only the target, the timer, the gauge and the bout HUD on
		// black.
		if (this.sceneState == 15) {
			g.setColor(0);
			g.fillRect(0, 0, 240, 320);

			drawRaceScene(g);
			drawHiddenLayer(g);
			drawHud(g);
			drawOverlay(g);

			return;
		}

		// Clear the frame
		g.setColor(0x000000);
		g.fillRect(0, 0, 240, 320);

		// draw the 3D layers
		try {
			// The hit-flash plane is drawn only while its timer runs; onUpdate fades its alpha
			// meanwhile.
			this.flashFX.visible = (hitFlash > 0);
			paintLayers(g, flashLayers);
			paintLayers(g, hudLayers);
			// During the break after the player goes down, the fighters and effects are hidden and
			// only the flash and HUD layers stay.
			if ((this.sceneState != 9) || (this.downed != this.player))
				paintLayers(g, sceneLayers);
		} catch (Exception err) {}

		// The score table replaces all other panels and returns early, adding only the continue
		// prompt and the pause icon.
		if (this.sceneState == 11) {
			drawResults(g);
			drawOverlay(g);
			TextRenderer.drawText(g, Strings.texts[49], null);
			return;
		} else {
			// Prompt shown only while intro messages can still be skipped, the same condition
			// handleAction checks for keys 6 and 7.
			if (this.sceneState == 4 && phase < 4 && subState == 2)
				TextRenderer.drawText(g, Strings.texts[47], null);

			// draw the overlay (splash screen)
			if (this.showOverlay && this.logoExpression != null) {
				// The splash panel is drawn only while the fade alpha is above zero and the logos
				// have not yet been released at the end of the intro.
				g.drawImage(this.fullPanel, 0, 0, Graphics.TOP | Graphics.LEFT);
				g.drawImage(this.countdownImg, -48, 70, Graphics.BOTTOM | Graphics.LEFT);

				g.drawImage(this.logoExpression, 72, 3, Graphics.TOP | Graphics.LEFT);
				g.drawImage(this.logoTitle, 240, 320, Graphics.BOTTOM | Graphics.RIGHT);
				g.drawImage(this.logoBase, 237, 297, Graphics.TOP | Graphics.RIGHT);

				TextRenderer.drawStyledText(
					g,
					Strings.texts[0],
					237, // x
					297 - PlaceholderLayer.titleFont.getHeight()/3, // y
					Graphics.BASELINE | Graphics.RIGHT,
					PlaceholderLayer.titleFont,
					PlaceholderLayer.labelHighlight,
					PlaceholderLayer.labelColor
				);
			}

			// draw the round panel
			if ((this.sceneState == 5) && (this.subState > 0)) {
				// Round banner; imgResult[round-1] needs round from 1 to 5, which updateRaceTimer
				// guarantees before it sets subState 1.
				g.drawImage(this.imgEventBg, 0, 96, Graphics.TOP | Graphics.LEFT);
				g.drawImage(this.countdownImg, 120, 254, Graphics.BOTTOM | Graphics.HCENTER);
				g.drawImage(this.imgResult7, 120, 66, Graphics.TOP | Graphics.HCENTER);
				g.drawImage(this.imgResult[SaveData.round-1], 120, 254-this.countdownImg.getHeight()/2, Graphics.VCENTER | Graphics.HCENTER);
			}

			// Break panel shown from the 2000 ms point of updateFlash until play resumes.
			if (this.showTimerPanel) {
				g.drawImage(this.imgEventBg, 0, 152, Graphics.TOP | Graphics.LEFT);
				g.drawImage(this.countdownImg, 0, 121, Graphics.TOP | Graphics.LEFT);
				g.drawImage(this.imgEvent6, 120, 154, Graphics.TOP | Graphics.HCENTER);
			}

			// draw scanning text if it's active
			if (this.scanText != null)
				this.scanText.drawLines(g);

			// draw guides and HUD during the fight states
			if ((this.sceneState >= 7) && (this.sceneState <= 9)) {
				drawGuide(g);

				// The clock and health bars appear only once startRound has set paused.
				if (this.paused) {
					drawHiddenLayer(g);
					drawHud(g);
				}
			}

			// draw the knockout marks
			if (SaveData.knockout && ((this.sceneState == 9) || (this.sceneState == 12))) {
				// The second mark is added over the first when the player is the one knocked out.
				g.drawImage(this.imgResult5, 120, 160, Graphics.VCENTER | Graphics.HCENTER);
				if (this.downed == this.player) {
					g.drawImage(this.imgResult6, 120, 160, Graphics.VCENTER | Graphics.HCENTER);
				}
			}

			// draw win/draw/lose results
			if (this.sceneState == 13) {
				// fightResult values come from startRace: 2 when the first total beats the second,
				// 1 on a tie, anything else otherwise.
				if (SaveData.fightResult==2) {
					// Special champion screen for a win on gymPage 2 with more than three titles;
					// startRace loads those four images under the same condition.
					if (SaveData.gymPage==2 && SaveData.titles > 3) { // display special screen
						g.drawImage(this.fullPanel, 0, 0, Graphics.TOP | Graphics.LEFT);
						g.drawImage(this.championOverlay, 0, 0, Graphics.TOP | Graphics.LEFT);
						g.drawImage(this.championBelt, 240, 320, Graphics.BOTTOM | Graphics.RIGHT);
						g.drawImage(this.championBadge, 237, 4, Graphics.TOP | Graphics.RIGHT);
						g.drawImage(this.championLabel, 237, 291, Graphics.BOTTOM | Graphics.RIGHT);
					} else {
						g.drawImage(this.countdownImg, 37, 82, Graphics.TOP | Graphics.LEFT);
						g.drawImage(this.imgEvent5, 203, 237, Graphics.BOTTOM | Graphics.RIGHT);
					}
				} else if (SaveData.fightResult==1) {
					g.drawImage(this.countdownImg, 34, 82, Graphics.TOP | Graphics.LEFT);
					g.drawImage(this.imgEvent4, 205, 237, Graphics.BOTTOM | Graphics.RIGHT);
				} else {
					g.drawImage(this.countdownImg, 32, 89, Graphics.TOP | Graphics.LEFT);
					g.drawImage(this.imgLose, 207, 230, Graphics.BOTTOM | Graphics.RIGHT);
				}
				TextRenderer.drawText(g, Strings.texts[49], null);
			}
		}

		// Draw overlay
		drawOverlay(g);
	}

	/** Draws the pause icon in the states that allow pausing. */
	private final void drawOverlay(Graphics g) {
		if (!isOverlayState())
			return;

		g.drawImage(this.imgMark8, 237, 320, Graphics.BOTTOM | Graphics.RIGHT);
	}

	/**
	 * Advances the current state, then runs per-frame work shared by most states: audience
	 * flashes, the sweat and hit-flash timers, and animation of HUD and models. States 6, 8, 10,
	 * 12 and 14 return right after their one-shot work, so those frames skip the shared part.
	 */
	public final void onUpdate () {
		try {
			switch (this.sceneState) {
				case 15:
					updateIntroPan(this.frameTime);

				break;
				case 4: updateIntro(this.frameTime);
				break;
				case 5:
					updateRaceTimer(this.frameTime);

				break;
				case 6:
					// Round start runs for a single frame and moves straight to the fight.
					startRound(this.frameTime);

					this.subState = 0;

					this.sceneState = 7;
					return;
				case 7:
					updateRound(this.frameTime);

				break;
				case 8:
					finishRound(this.frameTime);

					return;
				case 9:
					updateFlash(this.frameTime);

				break;
				case 10:
					setupResults(this.frameTime);

					return;
				case 12:
					// startRace may already have run on the knockout path of updateFlash; the flag
					// stops a second run.
					if (!this.raceStarted)
						startRace(this.frameTime);

					this.sceneState = 13;
					return;
				case 13:
					// Clearing the flag each result frame leaves startRace free to run for a later
					// bout.
					this.raceStarted = false;
					updateCountdown(this.frameTime);

				break;
				case 14:
					startIntroPan(this.frameTime);

					return;
			}
		}
		catch (Throwable e) {
			// A failing state update is logged and the frame goes on with the shared updates
			// below.
			App.logError("SceneLayer.update " + this.sceneState, e);
		}

		if (SaveData.gymPage==2) {
			// Audience flashes: the cooldown counts down every frame, and each flash hides itself
			// when its animation time is used up.
			this.spotCooldown -= this.frameDelta;

			if (this.flashTimer > 0) {
				this.flashTimer -= this.frameDelta;

				if (this.flashTimer <= 0) {
					this.flashTimer = 0;
					this.flashBase.visible = false;
				}
			}

			if (this.spotCooldown <= 0) {
				// One of six fixed positions over the crowd for the next flash.
				switch (random.nextInt(6)) {
					case 0:
						this.flashBase.setTargetPosition(-7, 15f, 1.6f);
					break;
					case 1:
						this.flashBase.setTargetPosition(-1.5f, 15f, 1.6f);
					break;
					case 2:
						this.flashBase.setTargetPosition(7f, 15f, 1.6f);
					break;
					case 3:
						this.flashBase.setTargetPosition(-6f, 15f, 1.4f);
					break;
					case 4:
						this.flashBase.setTargetPosition(1, 15f, 1.4f);
					break;
					case 5:
						this.flashBase.setTargetPosition(6f, 15f, 1.4f);
					break;
				}

				this.flashBase.visible = true;
				this.flashBase.playAnimation(0, this.frameTime, false);

				// The flash stays visible for exactly one play of its animation.
				this.flashTimer = this.flashBase.getDuration();


				// More titles mean busier crowds: with 0 titles the next flash comes after 1000 to
				// 1600 ms, with 3 or more titles after 300 to 600 ms.
				if (SaveData.titles <= 0)
					this.spotCooldown = 1000 + random.nextInt(4) * 200;
				else if (SaveData.titles == 1)
					this.spotCooldown = 750 + random.nextInt(4) * 150;
				else if (SaveData.titles == 2)
					this.spotCooldown = 500 + random.nextInt(4) * 120;
				else
					this.spotCooldown = 300 + random.nextInt(4) * 100;
			}
		}

		// Sweat plays only while its timer is positive, and hides on the frame the timer reaches
		// zero.
		if(this.selectedIndex > 0) {
			this.selectedIndex -= this.frameDelta;

			if (this.selectedIndex <= 0)
				this.sweatFX.visible = false;

			this.sweatFX.updateFrame(this.frameTime);
		}

		if (this.hitFlash > 0) {
			// Fades the hit flash: hitFlash 256 sets the alpha factor to 0.5, and it is clamped at
			// 0 so the factor never goes negative.
			this.hitFlash -= this.frameDelta;
			if(this.hitFlash < 0) this.hitFlash = 0;

			try {
				// IllegalArgumentException from setAlphaFactor is caught and ignored, so one bad
				// factor doesn't stop the frame.
				this.flashFX.worlds[0].getChild(0).setAlphaFactor(this.hitFlash/512f);
			} catch (IllegalArgumentException pe) {}
		}



		// the 3D scene is not animated during the mini game
		if(this.sceneState == 15) {
			// Also keeps the mini game from animating the hidden 3D models.
			return;
		}

		// update
		this.sceneHud.advance(this.frameTime);

		// Models advance even in the results and intro states so their looping animations keep
		// playing behind the panels.
		this.opponentModel.updateFrame(this.frameTime);
		this.gloves.updateFrame(this.frameTime);

		if (this.flashBase != null) this.flashBase.updateFrame(this.frameTime);
		if (this.stompFX != null) this.stompFX.updateFrame(this.frameTime);
	}

	/**
	 * Checks the player's requested attack against the attack series. While the player is idle it
	 * sets hasTarget; if an attack is requested it clears hasTarget, and if the requested move's
	 * id differs from the move planned at pointIndex it cancels the attack and zeroes countdown,
	 * which ends the series on the next idle frame.
	 */
	private void checkRival (int animIndex) {
		if (this.roundOver && (this.downed == this.opponent))
			return;

		// Nothing is checked mid-action, so a request made while busy waits until actionTimer
		// reaches 0.
		if(this.player.actionTimer > 0) // not ready yet
			return;

		this.hasTarget = true;

		if (this.player.attackRequested) {
			this.hasTarget = false;
			this.player.poseRequested = false;
			// The slot planned for the current point selects which of the player's moves counts as
			// correct.
			int slotIndex = this.pointData[pointIndex * 2];
			int moveId = this.player.moves[slotIndex].id;

			// cancel the attack if it doesn't match the requested move
			if (moveId != this.player.targetMoveId) {
				this.player.attackRequested = false;

				this.countdown = 0;
			}
		}
	}

	private void updateTarget () {
		// Caps the opponent's energy pause at 500 ms whenever this runs, whether or not the
		// opponent is ready.
		if (this.opponent.energyPause > 500)
			this.opponent.energyPause = 500;

		if (this.opponent.actionTimer > 0) // not ready yet
			return;

		// Requests from the previous frame are dropped before new ones are decided, so an unneeded
		// request never lingers.
		this.opponent.attackRequested = false;

		this.opponent.poseRequested = false;

		if (!this.playerTurn) { // computer attacks
			// Pressure from the reflex gap: with player reflexes 50 and opponent 40, 100000/50 =
			// 2000, times 70 = 140000, /1000 = 140, plus 100 gives 240.
			int presured = ((100000/this.player.reflexes)*(this.player.reflexes-this.opponent.reflexes + 60))/1000;

			presured += 100;

			// With a 1500 ms delay and pressure 240: 1500/3 = 500, times 240/100 = 1200; the
			// clamps keep it between 100 and 1300, so defTarget = 300 and the computer strikes
			// once countdown falls below 300.
			int defDuration = pointData[pointIndex*2+1]/3 * presured / 100;
			if(defDuration < 100) defDuration = 100;
			if(defDuration > pointData[pointIndex*2+1] - 200) defDuration = (pointData[pointIndex*2+1] - 200);

			int defTarget = pointData[pointIndex*2+1] - defDuration;

			// The computer attacks only while planned points remain; once the series is spent the
			// countdown just runs out.
			if (this.countdown < defTarget && this.pointIndex < this.pointCount) {
				int slotIndex = this.pointData[pointIndex * 2];
				int moveId = this.opponent.moves[slotIndex].id;

				this.opponent.attackRequested = true;
				this.opponent.targetMoveId = moveId;
				this.opponent.requestedPose = 0;
				return;
			}
		} else { // computer defends

			// if the attack is playing and hit hasn't been applied, try to dodge it
			if ((this.player.state == 1) && (!this.player.hitApplied) && (this.player.attackCount != this.opponent.hitCount)) {
				// Tries to dodge only once per player attack, within 200 ms of the hit, while the
				// hit is not yet applied.
				int slotIndex = this.player.currentMove;
				int diff = this.player.moves[slotIndex].window - this.player.actionElapsed;

				if (diff < 200) {
					// Copying the attack count marks this attack as rolled for, so later frames of
					// the same swing don't roll again.
					this.opponent.hitCount = this.player.attackCount;

					int defender = random.nextInt(100);
					// With opponent reflexes 40 and player 50, def0 = 20; with startPosition 200,
					// def1 = 350; def = 20*350/500 = 14, raised to the floor of 15.
					int def0 = (this.opponent.reflexes-this.player.reflexes +30);
					if(def0 < 15) def0 = 15;
					if(def0 > 80) def0 = 80;

 					int def1 = this.player.startPosition/2 + 250;

					if(def1 < 300) def1 = 300;
					if(def1 > 800) def1 = 800;

					int def = (def0*def1)/500;
					if(def < 15) def = 15;
					if(def > 80) def = 80;

					// Rolls of 0 up to def/2 block (pose 2); with def 15 that is 0 to 7, so 8
					// chances in 100.
					if(defender <= (def)/2) { // block
						this.opponent.poseRequested = true;
						this.opponent.requestedPose = 2;
						return;
					}
					// Rolls above def/2 but under def dodge to the side that matches the move:
					// side 0 gives pose 3 and side 1 gives pose 1; any other side requests no
					// pose.
					if(defender < def) {
						this.opponent.poseRequested = true;
						int shift = this.player.moves[slotIndex].side;

						if(shift == 0) {
							this.opponent.requestedPose = 3;
							return;
						}
						if(shift == 1) {
							this.opponent.requestedPose = 1;
						}
					}
				}
			}
		}
	}

	/** Intro screen */
	private void updateIntro(int frameTime) {
		// Intro: case 0 resets the ring and picks the path. gymPage 2 first shows four scrolling
		// messages while the camera circles the ring (cases 1 and 2), and every path then ends
		// with the close-up splash (cases 9 and 10) before the round banner.
		float angle;

		switch (this.subState) {
			case 0:
				resetCars(frameTime);

				this.gloves.visible = false;

				this.opponentModel.setTargetPosition(0, 0, 0);

				this.opponentModel.playAnimation(0, frameTime, true);

				if (SaveData.gymPage == 2)
					this.subState = 1;
				else
					this.subState = 9;

				// Recursing runs the chosen next case on the same frame.
				updateIntro(frameTime);

				return;
			case 1:
				this.opponentModel.visible = false;

				// Intro sound 7 plays until the messages end and stop2 stops it.
				SoundManager.load(new byte[] { 7 });
				SoundManager.play((byte)7);

				this.state.setPosition(0, 0, 5);
				this.state.setAngles(0, 320);

				if (this.stompFX != null) {
					this.stompFX.playAnimation(0, frameTime, true);
					this.stompFX.visible = true;
				}

				// initialize states
				bannerStage = 0;
				this.subState = 2;
				this.stageTime = 0;
				this.elapsed = 0;
				this.phase = 0;
				return;

			case 2:
				this.elapsed += this.frameDelta;
				this.stageTime += this.frameDelta;

				// With no text shown, the next message comes after 400 ms, and none comes once all
				// four are done.
				if(bannerStage == 0) {
					this.scanText = null; // hide

					if(this.stageTime >= 400 && this.phase < 4) {
						this.stageTime = 0;
						bannerStage = 1; // show next message
					}
				}

				if(bannerStage == 1) {
					// message setup
					int id = 104 + SaveData.titles*4 +this.phase;
					// Message text comes from a block of four strings per title count, one per
					// phase; it is centred vertically.
					this.scanText = new ScrollText(0, 0, 240, 0, Strings.texts[id], PlaceholderLayer.titleFont, 0xFFFFFF);
					this.scanText.setPosition(0, (320-this.scanText.contentHeight)/2 );

					bannerStage = 3;
					this.stageTime = 0;
				}

				// Each message holds for 6000 ms unless handleAction sets phase to 4 first.
				if((bannerStage == 3) && (this.stageTime >= 6000)) {
					this.stageTime = 0;
					bannerStage = 0;
					phase++;
				}

				// circle the camera around the ring
				angle = (this.elapsed % 7200) / 20f;
				// The camera circles the ring at radius 12 once every 7200 ms: elapsed 1800 gives
				// angle 90, so x is 0, y is 12 and yaw is 180.
				this.state.x = (float)(Math.cos(Math.toRadians(angle)) * 12.0);
				this.state.y = (float)(Math.sin(Math.toRadians(angle)) * 12.0);
				this.state.yaw = angle + 90;

				while(this.state.yaw < 0) this.state.yaw += 360.0;
				while(this.state.yaw >= 360) this.state.yaw -= 360.0;

				// After the fourth message, or a skip, the crowd effects and ring textures are
				// dropped and the splash starts.
				if(phase >= 4) {
					this.scanText = null;
					this.opponentModel.visible = true;

					SoundManager.stop2((byte)7);

					this.stompFX.visible = false;
					this.stompFX = null;

					this.sceneHud.clearTextures();

					this.subState = 9;
					return;
				}
				break;
			case 9:
				// The opponent plays one of four random intro animations, 11 to 14, once.
				this.opponentModel.playAnimation(11 + random.nextInt(4), frameTime, false);
				this.state.setPosition(0, -1.5f, 1.5f);
				this.state.setAngles(0, 320);

				// initialize states
				this.stageTime = 0;
				this.elapsed = 0;
				this.phase = 0;

				this.subState = 10;
				this.flashStage = 0;
				return;
			case 10:
				this.elapsed += this.frameDelta;
				this.stageTime += this.frameDelta;

				// The close-up turns 0.02 degrees per ms (20 degrees per second) while keeping the
				// camera 1.5 units from the centre.
				this.state.yaw += this.frameDelta*0.02f;
				while(this.state.yaw > 360) this.state.yaw -= 360;

				angle = this.state.yaw + 90;
				if (angle > 360) angle -= 360;

				this.state.x = ((float)Math.cos(Math.toRadians(angle))) * -1.5f;
				this.state.y = ((float)Math.sin(Math.toRadians(angle))) * -1.5f;

				if (this.flashStage < 4) {
					int alphav = 0;

					if (this.flashStage == 0) {
						if (this.stageTime > 512) {
							this.stageTime = 0;
							this.flashStage = 1;
						}
					}

					// Fade in: alpha is stageTime/2, so 512 ms gives 256, which the clamp below
					// lowers to 255; the hold then lasts 2500 ms and the fade out another 512 ms.
					if (this.flashStage == 1) {
						alphav = this.stageTime/2;

						if (this.stageTime > 512) {
							this.stageTime = 0;
							this.flashStage = 2;
						}
					}

					if (this.flashStage == 2) {
						alphav = 255;

						if (this.stageTime > 2500) {
							this.stageTime = 0;
							this.flashStage = 3;
						}
					}

					if (this.flashStage == 3) {
						alphav = 255-(this.stageTime/2);

						if (this.stageTime > 512) {
							this.stageTime = 0;
							this.flashStage = 4;
						}
					}

					if (alphav < 0) alphav = 0;
					if (alphav > 255) alphav = 255;

					if (this.overlayA != null)
						this.overlayA.state = alphav;
					if (this.overlayB != null)
						this.overlayB.state = alphav;

					// showOverlay follows the alpha, so the splash disappears when the fade
					// reaches 0.
					this.showOverlay = !(alphav == 0);
				}

				// After 5000 ms of close-up the splash images are released and the round banner
				// starts.
				if (this.elapsed > 5000) {
					this.logoExpression = null;
					this.logoTitle = null;
					this.logoBase = null;
					this.overlayA = null;
					this.overlayB = null;

					this.sceneState = 5;
					this.subState = 0;
				}
				break;
		}
	}

	/**
	 * Round banner: subState 0 raises the round counter and resets the camera and fighters, and
	 * subState 1 moves the camera in for 3000 ms while the banner fades, then starts the round.
	 */
	private void	updateRaceTimer(int frameTime) {
		switch (subState) {
			case 0:

				this.lastGuide = 0;
				this.sceneHud.dual = false;

				// A sixth banner means all five rounds are done: round goes back to 5 so score
				// indexing stays in range, and the bout goes to result setup.
				SaveData.round++;
				if (SaveData.round > 5) {
					SaveData.round = 5;
					this.sceneState = 12; // all rounds played
					return;
				}

				resetCars(frameTime);

				// reset timers
				this.turnTimer = 2000;
				this.pattern = 0;
				this.lastPattern = 0;
				this.state.dx = 0;
				this.state.dy = 0;
				this.state.dz = 0;
				this.state.dPitch = 0;
				this.state.swayAngle = 0;
				// With swayAngle already 0 and pattern 0, this call leaves the sway at rest.
				updateSteering();

				this.gloves.visible = false;

				// setup initial camera view
				this.state.setPosition(2, 1, 1.2f);
				this.state.setAngles(7, 350);

				// initialize
				this.warned = false;
				this.stageTime = 0;
				this.elapsed = 0;
				this.phase = 0;
				this.subState = 1;


				// Round sounds replace whatever the intro or score table had loaded.
				SoundManager.releaseAll();

				// load sounds
				SoundManager.load(new byte[] { 10, 11, 5, 4 });
			// Case 0 has no break, so the first banner frame also runs this camera step.
			case 1:
				this.elapsed += this.frameDelta;

				// Sound 5 plays once, 2000 ms into the banner.
				if ((this.elapsed > 2000) && (!this.warned)) {
					SoundManager.play((byte)5);
					this.warned = true;
				}

				// move the camera in
				float camX = 2 - (this.elapsed/6000f);
				// x slides from 2 to its floor of 1.5 at 3000 ms, and y from 1 to -0.6 at the same
				// moment (1.6*1875 = 3000).
				if(camX < 1.5f) camX = 1.5f;

				float camY = 1 - (this.elapsed/1875f);
				if(camY < -0.6f) camY = -0.6f;

				// Yaw starts at -5, which the next step wraps to 355, and caps at 50 from about
				// 2475 ms.
				float yaw = -5 + this.elapsed/45f;
				if(yaw > 50) yaw = 50;

				if(yaw < 0) yaw += 360;

				this.state.setPosition(camX, camY, this.state.z);
				this.state.setAngles(this.state.pitch, yaw);

				// fade the round banner
				this.stageTime += this.frameDelta;

				// Banner fade: 512 ms in, 1000 ms hold, 512 ms out; phase 3 leaves the alpha
				// untouched.
				if(this.phase < 4) {
					int alphav;
					alphav = 0;

					if(phase == 0) {
						alphav = this.stageTime/2;

						if(this.stageTime > 512) {
							this.stageTime = 0;
							phase = 1;
						}
					}

					if(phase == 1) {
						alphav = 255;

						if(this.stageTime > 1000) {
							this.stageTime = 0;
							phase = 2;
						}
					}

					if(phase == 2) {
						alphav = 255-(this.stageTime/2);

						if(this.stageTime > 512) {
							this.stageTime = 0;
							phase = 3;
						}
					}

					if(alphav < 0) alphav = 0;
					if(alphav > 255) alphav = 255;

					if(this.fade != null) this.fade.state = alphav;
				}

				// After 3000 ms the banner ends and round start runs on the next frame.
				if(this.elapsed > 3000) {
					this.fade = null;
					this.elapsed = 0;
					this.subState = 0;

					this.sceneState = 6;
				}

			break;
		}
	}

	/**
	 * Red bar with a lighter line on every other row, from top+1 to bottom-1, for a striped look.
	 */
	private void	drawBar(Graphics g, int left, int top, int right, int bottom) {
		g.setColor(0x921010);
		g.fillRect(left, top, right - left, bottom - top);
		g.setColor(0xA81313);
		for (  int  row = top + 1; row < bottom; row +=2 )
			g.drawLine(left, row, right - 1, row);
	}

	/**
	 * Draws the empty score table: two striped title bars, a header row and four score rows split
	 * into five 30-pixel columns, and a totals block below with a divider at x 165.
	 */
	private void	drawPanel(Graphics g) {
		int mark = 0;
		int gx = 0;
		g.setColor(0);
		g.fillRoundRect(43, 4, 154, 184, 2, 2);
		g.setColor(0x868686);
		g.drawRoundRect(43, 4, 153, 183, 2, 2);

		this.drawBar(g, 45, 6, 195, 26);
		this.drawBar(g, 45, 126, 195, 146);

		g.setColor(0xC0C0C0);
		g.fillRect(45, 26, 150, 20);

		g.setColor(0xE8E8E8);
		g.fillRect(45, 46, 150, 20);
		g.setColor(0xE8E8E8);
		g.fillRect(45, 86, 150, 20);
		g.setColor(0xE8E8E8);
		g.fillRect(45, 146, 120, 40);
		g.setColor(0x3E3E3E);
		g.drawLine(45, 26, 194, 26);
		g.drawLine(45, 46, 194, 46);
		// Column dividers every 30 pixels in the header row, matching slotX steps in setupResults.
		for  (  int x = 30; x < 150; x += 30 ) {
			g.drawLine(45 + x, 26, 45 + x, 46);
		}
		g.setColor(0x868686);

		for  (  int y = 60; y < 180; y += 20 ) {
			g.drawLine(45, 6 + y, 194, 6 + y);
		}
		for  (  int x = 30; x < 150; x += 30 ) {
			g.drawLine(45 + x, 66, 45 + x, 86);
			g.drawLine(45 + x, 106, 45 + x, 126);
		}
		g.drawLine(165, 146, 165, 146 + 39);
	}

	private void	drawResults(Graphics g) {
		int gx = 0;
		int myPT = 0;
		this.drawPanel(g);
		// Only rounds already played get digits, so later columns stay blank.
		for ( int i = 0; i < SaveData.round; i++) {
			this.scoreDigits[i*2].paint(g);
			this.scoreDigits[i*2+1].paint(g);
			this.scoreDigits[i*2+10].paint(g);
			this.scoreDigits[i*2+11].paint(g);
		}
		TextRenderer.drawStyledText(g, Strings.texts[1], 120, 8, Graphics.TOP | Graphics.HCENTER, PlaceholderLayer.labelFont, 0, 0xFFFFFF);

		// row legends
		g.setFont(PlaceholderLayer.smallFont);
		g.setColor(0x000000);

		// Column headers are texts[2] followed by the round number, centred in each 30-pixel
		// column.
		for ( int i = 0; i < 5; i++)
			g.drawString(Strings.texts[2]+(i+1), 45 + i * 150 / 5 + 15+1, 31, 17 );
		g.setFont(PlaceholderLayer.labelFont);
		g.drawString(Strings.texts[3], 50, 51, Graphics.TOP | Graphics.LEFT);
		g.drawString(Strings.texts[4], 50, 91, Graphics.TOP | Graphics.LEFT);

		TextRenderer.drawStyledText(g, Strings.texts[5], 120, 129, Graphics.TOP | Graphics.HCENTER, PlaceholderLayer.labelFont, 0, 0xFFFFFF);
		g.setFont(PlaceholderLayer.labelFont);
		g.setColor(0x000000);
		g.drawString(Strings.texts[3], 50, 151, Graphics.TOP | Graphics.LEFT);
		g.drawString(Strings.texts[4], 50, 171, Graphics.TOP | Graphics.LEFT);
		// The two totals setupResults computed, drawn in the fifth column of the totals block.
		this.digitTensRival.paint(g);
		this.digitOnesRival.paint(g);
		this.digitTensPlayer.paint(g);
		this.digitOnesPlayer.paint(g);
	}

	/**
	 * Turns this round's two raw scores into a pair of marks (10 and 8, 10 and 9, or 10 and 10
	 * either way round), builds digit strips for every played round and both totals, then plays
	 * the table sound and shows the score table.
	 */
	private void	setupResults(int frameTime) {
		int slotX, myPT;
		// set the round result
		if (scores[(SaveData.round-1)*2] > scores[(SaveData.round-1)*2+1]*2) {
			// More than twice the other score gives 10 to 8: 30 against 12 beats 24.
			this.scoreDigitValues[(SaveData.round-1)*2] = 10; this.scoreDigitValues[(SaveData.round-1)*2+1] = 8;
		}
		else if (scores[(SaveData.round-1)*2] > ((scores[(SaveData.round-1)*2+1]/10)*11) ) {
			// Beating the other score by more than a tenth gives 10 to 9; with integer division 10
			// becomes (10/10)*11 = 11, so 12 against 10 wins, and 12 against 15 is compared with
			// 11 as well.
			this.scoreDigitValues[(SaveData.round-1)*2] = 10; this.scoreDigitValues[(SaveData.round-1)*2+1] = 9;
		}
		else if (scores[(SaveData.round-1)*2+1] > scores[(SaveData.round-1)*2]*2) {
			this.scoreDigitValues[(SaveData.round-1)*2] = 8; this.scoreDigitValues[(SaveData.round-1)*2+1] = 10;
		}
		else if (scores[(SaveData.round-1)*2+1] > ((scores[(SaveData.round-1)*2]/10)*11) ) {
			this.scoreDigitValues[(SaveData.round-1)*2] = 9; this.scoreDigitValues[(SaveData.round-1)*2+1] = 10;
		}
		else {
			// When neither side clears a margin, including 0 against 0, both get 10.
			this.scoreDigitValues[(SaveData.round-1)*2] = 10; this.scoreDigitValues[(SaveData.round-1)*2+1] = 10;
		}

		this.gloves.visible = false;
		this.opponentModel.visible = false;

		// Models are hidden and the camera reset, so the table shows over an empty view.
		this.state.setPosition(0, 0, 2);
		this.state.setAngles(0, 0);

		// reset timers
		this.turnTimer = 2000;
		this.pattern = 0;
		this.lastPattern = 0;
		this.state.dx = 0;
		this.state.dy = 0;
		this.state.dz = 0;
		this.state.dPitch = 0;
		this.state.swayAngle = 0;
		updateSteering();

		// create score digits
		slotX = 60;
		myPT = 0;

		// Each column has a tens strip one digit width left of slotX and a ones strip at slotX;
		// the first mark's row is centred on y 76 and the second's on y 116.
		for ( int i = 0; i < 5; i++ ) {
			this.scoreDigits[i*2] = new ImageStrip(this.imgMark5, slotX - this.imgMark5.getWidth(), 76);
			this.scoreDigits[i*2].y -= this.scoreDigits[i*2].height/2;

			this.scoreDigits[i*2+1] = new ImageStrip(this.imgMark5, slotX, 76);
			this.scoreDigits[i*2+1].y -= this.scoreDigits[i*2+1].height/2;

			this.scoreDigits[i*2+10] = new ImageStrip(this.imgMark5, slotX - this.imgMark5.getWidth(), 116);
			this.scoreDigits[i*2+10].y -= this.scoreDigits[i*2+10].height/2;

			this.scoreDigits[i*2+11] = new ImageStrip(this.imgMark5, slotX, 116);
			this.scoreDigits[i*2+11].y -= this.scoreDigits[i*2+11].height/2;

			slotX += 30;
		}

		// Mark 10 shows as tens 1 and ones 0, and mark 8 as tens 0 and ones 8.
		for ( int i = 0; i < SaveData.round; i++ ) {
			this.scoreDigits[i*2].frame = this.scoreDigitValues[i*2]/10;
			this.scoreDigits[i*2+1].frame = this.scoreDigitValues[i*2]%10;
		}

		for ( int i = 0; i < SaveData.round; i++ ) {
			this.scoreDigits[i*2+10].frame = this.scoreDigitValues[i*2+1]/10;
			this.scoreDigits[i*2+11].frame = this.scoreDigitValues[i*2+1]%10;
		}

		// After the loop slotX is 210, so slotX - 30 = 180 puts the totals under the fifth column.
		this.digitTensRival = new ImageStrip(this.imgMark5, slotX - 30 - this.imgMark5.getWidth() + myPT, 156);
		this.digitTensRival.y -= this.digitTensRival.height/2;

		this.digitOnesRival=  new ImageStrip(this.imgMark5, slotX - 30 + myPT, 156);
		this.digitOnesRival.y -= this.digitOnesRival.height/2;

		int TP = 0;
		// The first total sums the even slots of played rounds: marks 10, 9 and 10 give 29, shown
		// as 2 and 9.
		for ( int i = 0; i < SaveData.round; i++ ) {
			TP += this.scoreDigitValues[i*2];
		}

		this.digitTensRival.frame = TP/10;
		this.digitOnesRival.frame = TP%10;


		myPT = 0;

		this.digitTensPlayer = new ImageStrip(this.imgMark5, slotX - 30 - this.imgMark5.getWidth() + myPT, 176);
		this.digitTensPlayer.y -= this.digitTensPlayer.height/2;

		this.digitOnesPlayer = new ImageStrip(this.imgMark5, slotX - 30 + myPT, 176);
		this.digitOnesPlayer.y -= this.digitOnesPlayer.height/2;


		TP = 0;
		for ( int i = 0; i < SaveData.round; i++ ) {
			TP += this.scoreDigitValues[i*2+1];
		}

		this.digitTensPlayer.frame = TP/10;
		this.digitOnesPlayer.frame = TP%10;

		// Only the table sound stays loaded; the banner reloads the round sounds.
		SoundManager.releaseAll();

		SoundManager.load(new byte[] { 1 });
		SoundManager.play((byte)1);

		this.sceneState = 11;
		this.subState = 0;
	}

	/** Pause between two rounds of attacks, or the end of the fight after a knockout */
	private void	updateFlash(int frameTime) {
		// stageTime keeps whatever the caller left, which lets the mini game enter with 2000 and
		// skip straight to recovery.
		this.stageTime += this.frameDelta;

		// After a knockout the result is decided at once and the scene waits 4000 ms before the
		// result screen.
		if (SaveData.knockout) {
			if (!this.raceStarted)
				startRace(frameTime);

			this.raceStarted = true;
			if (this.stageTime > 4000) {
				this.sceneState = 12;
				this.subState = 0;
			}

			if (this.stageTime > 4000) {
				this.sceneState = 13;
			}
			return;
		}

		// Below subState 10: the break panel appears at 2000 ms, and a downed opponent plays
		// animation 8 once after 450 ms.
		if (this.subState < 10) {
			if (this.stageTime >= 2000) {
				this.stageTime = 0;
				this.subState = 10;

				this.showTimerPanel = true;
			}

			if (this.stageTime > 450) {
				if ((this.subState == 0) && (this.downed == this.opponent)) {
					this.subState = 1;
					this.opponentModel.playAnimation(8, frameTime, false);

					return;
				}
			}
		} else {
			// Recovery runs on one frame: both fighters reset and regain health and energy, then
			// subState 20 waits 1000 ms.
			if (this.subState == 10) {
				// recover to start pose
				this.player.reset();
				this.opponent.reset();
				resetCars(frameTime);

				// recover health and energy
				Fighter[] cars = { this.player, this.opponent };
				for (int carSlot = 0; carSlot < cars.length; carSlot++) {
					// Health of the downed fighter depends on tick: with baseHealth 1000 and
					// defence 40, tick 1 gives 250 + 100 = 350; later knockdowns use a sixth,
					// giving 166 + 100 = 266.
					if (cars[carSlot] == this.downed) { // the fighter that went down
						if (this.downed.tick == 1) {
							cars[carSlot].health = (cars[carSlot].baseHealth/4) + ((cars[carSlot].baseHealth*cars[carSlot].defence)/400);
						} else {
							cars[carSlot].health = (cars[carSlot].baseHealth/6) + ((cars[carSlot].baseHealth*cars[carSlot].defence)/400);
						}
					} else {
						// The standing fighter gains baseHealth*defence/800, so 50 with baseHealth
						// 1000 and defence 40.
						cars[carSlot].health += (cars[carSlot].baseHealth*cars[carSlot].defence)/800;
					}

					// Health never exceeds baseHealth, and trailingHealth is kept at or above
					// health so the dark bar never draws shorter than the live one.
					if(cars[carSlot].health > cars[carSlot].baseHealth) cars[carSlot].health = cars[carSlot].baseHealth;

					if(cars[carSlot].trailingHealth < cars[carSlot].health) cars[carSlot].trailingHealth = cars[carSlot].health;

					cars[carSlot].pauseRegen();

					// Energy gains a sixth of maxEnergy plus maxEnergy*defence/350, capped at
					// maxEnergy.
					cars[carSlot].energy += (cars[carSlot].maxEnergy/6) + ((cars[carSlot].maxEnergy*cars[carSlot].defence)/350);

					if(cars[carSlot].energy > cars[carSlot].maxEnergy) cars[carSlot].energy = cars[carSlot].maxEnergy;

					cars[carSlot].pauseEnergy();
				}

				this.stageTime = 0;
				this.subState = 20;

				return;
			} else {
				// The clock is not reset here, so the round resumes with the time it had left.
				if ((this.subState == 20) && (this.stageTime > 1000)) {
					this.showTimerPanel = !true;

					// pick the starting side
					this.playerTurn = ((random.nextInt(2)) == 0);
					// A fresh series is planned for whichever side the coin picked.
					this.pickPoints(frameTime);

					this.roundOver = false;
					this.sceneState = 7;
					this.subState = 0; // transition to round state
				}
			}
		}
	}

	/**
	 * Decides the bout result, swaps sounds and images for the result screen, and points the
	 * camera at the opponent with a closing animation. It runs once per bout, guarded by
	 * raceStarted.
	 */
	private void	startRace(int frameTime) {
		this.gloves.visible = false;
		this.opponentModel.visible = false;
		int pp = 0;
		int mpw  = 0;
		int r = 0;

		// A knockout skips the marks: the player going down gives 0 against 100, the opponent
		// going down 100 against 0.
		if (SaveData.knockout) {
			if (this.downed == this.player) {
				pp = 0;
				mpw = 100;
			}
			else {
				pp = 100;
				mpw = 0;
			}
		} else {
			// Otherwise the totals of the marks decide: pp sums the even slots and mpw the odd
			// slots of the played rounds.
			for (int i = 0; i < SaveData.round; i++) pp += scoreDigitValues[i*2];
			for (int i = 0; i < SaveData.round; i++) mpw += scoreDigitValues[i*2+1];
		}

		// 2 for pp ahead, 1 for a tie, 0 for mpw ahead; onPaint and the code below read it back
		// from SaveData.fightResult.
		if (pp > mpw)
			SaveData.recordResult(2);
		else if (pp == mpw)
			SaveData.recordResult(1);
		else
			SaveData.recordResult(0);


		SoundManager.releaseAll();

		// A tie loads no sound.
		if (SaveData.fightResult==2) {
			SoundManager.load(new byte[] { 9 });
			SoundManager.play((byte)9);
		}
		else if (SaveData.fightResult!=1) {
			SoundManager.load(new byte[] { 8 });
			SoundManager.play((byte)8);
		}

		// release
		this.imgEventBg = null;
		// Images used only by rounds and the mini game are released before the result group loads.
		this.imgEvent6 = null;
		this.imgResult7 = null;
		this.imgResult = null;
		this.imgMark5 = null;
		this.imgMark7 = null;
		this.skyDigits = null;
		this.panoramaTop = null;
		this.panorama = null;

		// load result images
		if (SaveData.fightResult==2) {
			// Exactly one result image group is loaded, matching the branch onPaint takes in state
			// 13.
			if (SaveData.gymPage==2 && SaveData.titles > 3) {
				ImageAssets.loadGroup((byte)12);

				this.championOverlay = ImageAssets.getImage((byte)35);
				this.championBelt = ImageAssets.getImage((byte)36);
				this.championBadge = ImageAssets.getImage((byte)37);
				this.championLabel = ImageAssets.getImage((byte)38);
			} else {
				ImageAssets.loadGroup((byte)13);
				this.imgEvent5 = ImageAssets.getImage((byte)39);
			}
		} else if (SaveData.fightResult==1) {
			ImageAssets.loadGroup((byte)15);
			this.imgEvent4 = ImageAssets.getImage((byte)40);
		} else {
			ImageAssets.loadGroup((byte)14);
			this.imgLose = ImageAssets.getImage((byte)41);
		}

		ImageAssets.releaseGroup();

		// show boxer model
		this.opponentModel.visible = true;

		// Camera set in front of the opponent; updateCountdown moves it only for modes 2 and 3.
		this.state.setPosition(0, -0.6f, 1.5f);
		this.state.setAngles(0, 0);

		this.state.dx = 0;
		this.state.dy = 0;
		this.state.dz = 0;

		this.state.dPitch = 0;
		this.state.swayAngle = 0;

		// pick the closing animation
		if (SaveData.fightResult==2) {
			// A win picks closing mode 0 or 1, forces 0 with more than three titles and 3 after a
			// knockout; the animation is 15 plus that mode.
			r = random.nextInt(2);

			if (SaveData.titles > 3)
				r = 0;

			if (SaveData.knockout)
				r = 3;

			this.opponentModel.playAnimation(15 + r, frameTime, true);
			this.skill = r;
			this.sceneHud.dual = true;
		} else {
			// Any other result plays one of animations 19 to 22, and skill becomes 4 to 7.
			r = random.nextInt(4);
			this.opponentModel.playAnimation(19 + r, frameTime, true);
			this.skill = 4 + r;
		}

		// initialize timers
		this.turnTimer = 2000;
		this.pattern = 0;
		this.lastPattern = 0;
		updateSteering();

		// initialize states
		this.stageTime = 0;
		this.elapsed = 0;
		// Marks the result as decided so a second pass through state 12 or the knockout path
		// doesn't redo it.
		this.raceStarted = true;

		this.subState = 0;
	}

	/**
	 * Result-screen camera, chosen by skill. Modes 0 and 1 hold the camera still, 2 sways it up
	 * and down, 3 orbits the opponent, and 4 to 7 match no case, so the camera stays where
	 * startRace put it.
	 */
	private void	updateCountdown(int frameTime) {
		// handleAction sets subState 100 when the player confirms; the scene then switches to
		// scene 14.
		if (this.subState == 100) {
			App.switchScene((byte)14, true);
			ImageAssets.releaseGroup();
			return;
		}

		this.elapsed += this.frameDelta;
		switch (this.skill) {
			case 0:
				this.elapsed = 0;
				return;
			case 1:
				this.elapsed = 0;
				return;
			case 2:
				// Elapsed stops at 4000 ms, which freezes the sway from then on.
				if (this.elapsed > 4000)
					this.elapsed = 4000;

				this.state.y = 1.1f - (((float)Math.sin(Math.toDegrees(this.elapsed/44.4f)))*2);
				this.state.z = 0.8f + ((float)Math.sin(Math.toDegrees(this.elapsed/44.4f)));
				this.state.pitch = -20;
				return;
			case 3: // camera circles the boxer
				// Elapsed wraps every 5000 ms so the orbit repeats.
				if (this.elapsed > 5000)
					this.elapsed = elapsed-5000;

				this.stageTime += this.frameDelta;
				if (this.stageTime > 5000)
					this.stageTime = 5000;

				// One full orbit takes about 5000 ms: 2500 ms gives angle about 180 and orbit 90,
				// putting the camera at x 0 and y 2.
				float angle = (this.elapsed/13.9f);
				if (angle > 360) angle -= 360;

				float orbit = angle - 90;
				if (orbit < 0) orbit += 360;

				this.state.x = (float)Math.cos(Math.toRadians(orbit));
				this.state.y = 1 + (float)Math.sin(Math.toRadians(orbit));
				this.state.z = 1.6f;
				this.state.yaw = angle;
				this.state.pitch = -60;
				// Over the first 5000 ms the camera rises by 2.5 units and tilts down a further 20
				// degrees, then stays there.
				this.state.z += this.stageTime/2000f;
				this.state.pitch -= this.stageTime/250f;

			break;
		}
	}

	/**
	 * Mini-game screen: backdrop, the moving target, the timer digit with its shifted shadow, the
	 * tip text and the fill gauge on the right edge.
	 */
	private void drawRaceScene(Graphics g) {
		g.setColor(0);
		g.fillRect(0, 0, 240, 320);
		g.drawImage(this.skyDigits, 120, 160, Graphics.VCENTER | Graphics.HCENTER);
		this.target.draw(g);
		this.timerDigit.paint(g);
		this.timerShadow.paint(g);
		if (this.scanText != null)
			this.scanText.drawLines(g);

		// progress gauge
		g.drawImage(this.imgMark7, 240, 160, Graphics.VCENTER | Graphics.RIGHT);
		g.setColor(0xFF0000);
		int inner = this.imgMark7.getHeight() - 2;
		// The gauge fills from the bottom in proportion to progress: with a 102-pixel image the
		// inner height is 100, so progress 1500 fills 50 pixels.
		int filled = inner * this.progress / 3000;
		int left = 240 - this.imgMark7.getWidth() + 1;
		int width = this.imgMark7.getWidth() - 2;
		g.fillRect(left, (320 + this.imgMark7.getHeight()) / 2 - 1 - filled, width, filled);
	}

	/**
	 * Sets up the mini game the player gets after going down without being out: target image,
	 * timer digit and a shadow copy, and the tip on first use; then it switches to state 15 and
	 * runs its first step.
	 */
	private void startIntroPan(int frameTime) {
		this.timerDigit = new ImageStrip(this.panoramaTop, 38, 72);
		// The shadow is a translucent copy of the digit image, moved opposite the target's offset
		// in updateIntroPan.
		this.timerShadow = new ImageStrip(new AlphaImage(this.panoramaTop, 120), 38, 72);
		this.target = new AlphaImage(this.panorama);
		int width = this.target.width;
		int height = this.target.height;
		this.target.x = (240 - width) / 2;
		this.target.y = (320 - height) / 2;
		// The tip text is built only until it has been shown once.
		if (!SaveData.tipShown) {
			this.scanText = new ScrollText(54, 280, 132, 40, Strings.texts[6], PlaceholderLayer.titleFont, 0xFFFFFF);
		}
		this.stageTime = 0;
		this.sceneState = 15;
		this.subState = 0;
		this.progress = 0;
		updateIntroPan(frameTime);
	}

	/** Mini game: keep the moving target in the middle of the screen */
	private void updateIntroPan(int frameTime) {
		// subState 0 is a one-frame reset, 2 shows the tip for up to 3000 ms, 3 starts the drift,
		// 4 plays, and 5 cleans up and leaves.
		this.stageTime += this.frameDelta;
		if (this.subState == 0) {
			this.stageTime = 0;
			this.subState = 2;
			return;
		}
		if (this.subState == 2) {
			// Once SaveData.tipShown is set the tip step passes straight through.
			if (this.stageTime > 3000 || SaveData.tipShown) {
				SaveData.tipShown = true;
				this.scanText = null;
				this.stageTime = 0;
				this.subState = 3;
				return;
			}
		} else {
			if (this.subState == 3) {
				this.stageTime = 0;
				this.subState = 4;
				// The target starts at the centre, drifting in a random direction at the tuned
				// speed.
				this.moveSpeed = TuningTable.targetSpeed;
				this.moveDir = random.nextInt(4);
				this.moveState = 0;
				this.centerX = 120;
				this.centerY = 160;
				this.finished = 0;
				this.offsetX = 0;
				this.offsetY = 0;
				this.lastKeyCode = 0;
				return;
			}
			if (this.subState == 4) {
				// pushing against the drift sends the target back
				if (this.moveState != 2) {
					// Key 1 counters drift 2, key 2 drift 0, key 3 drift 1 and key 4 drift 3; the
					// matching key switches to the return speed.
					switch (this.lastKeyCode) {
						case 1:
							if (this.moveDir == 2) {
								this.moveSpeed = TuningTable.targetReturnSpeed;
								this.moveState = 1;
							}
							break;
						case 2:
							if (this.moveDir == 0) {
								this.moveSpeed = TuningTable.targetReturnSpeed;
								this.moveState = 1;
							}
							break;
						case 3:
							if (this.moveDir == 1) {
								this.moveSpeed = TuningTable.targetReturnSpeed;
								this.moveState = 1;
							}
							break;
						case 4:
							if (this.moveDir == 3) {
								this.moveSpeed = TuningTable.targetReturnSpeed;
								this.moveState = 1;
							}
							break;
						default:
							break;
					}
				}
				// Drift step: with frameDelta 50 and moveSpeed 10, the offset moves by
				// 50*240*10/100 = 1200 thousandths, or 1.2 pixels.
				if (this.moveState == 0) {
					if (this.moveDir == 3) {
						this.offsetX -= this.frameDelta * 240 * this.moveSpeed / 100;
					}
					if (this.moveDir == 1) {
						this.offsetX += this.frameDelta * 240 * this.moveSpeed / 100;
					}
					if (this.moveDir == 0) {
						this.offsetY -= this.frameDelta * 240 * this.moveSpeed / 100;
					}
					if (this.moveDir == 2) {
						this.offsetY += this.frameDelta * 240 * this.moveSpeed / 100;
					}
				}
				// The return moves opposite to the drift and ends as soon as the offset crosses
				// zero.
				if (this.moveState == 1) {
					if (this.moveDir == 1) {
						this.offsetX -= this.frameDelta * 240 * this.moveSpeed / 100;
						if (this.offsetX < 0) {
							this.moveState = 2;
						}
					}
					if (this.moveDir == 3) {
						this.offsetX += this.frameDelta * 240 * this.moveSpeed / 100;
						if (this.offsetX > 0) {
							this.moveState = 2;
						}
					}
					if (this.moveDir == 2) {
						this.offsetY -= this.frameDelta * 240 * this.moveSpeed / 100;
						if (this.offsetY < 0) {
							this.moveState = 2;
						}
					}
					if (this.moveDir == 0) {
						this.offsetY += this.frameDelta * 240 * this.moveSpeed / 100;
						if (this.offsetY > 0) {
							this.moveState = 2;
						}
					}
				}
				// At the centre a new random drift starts and any key pressed earlier is
				// forgotten.
				if (this.moveState == 2) {
					this.moveDir = random.nextInt(4);
					this.moveState = 0;
					this.moveSpeed = TuningTable.targetSpeed;
					this.lastKeyCode = 0;
					this.offsetY = 0;
					this.offsetX = 0;
				}
				// Drift range is a percentage of the screen: at 20 percent, x is limited to 48
				// pixels and y to 64 either side.
				int rangeX = TuningTable.rangeXPercent * 240 / 100;
				int rangeY = TuningTable.rangeYPercent * 320 / 100;
				// Hitting the edge clamps the offset there and bounces the target back at the
				// bounce speed, but only if it was still drifting that way.
				if (this.offsetX / 1000 < -rangeX) {
					this.offsetX = -rangeX * 1000;
					if (this.moveState == 0 && this.moveDir == 3) {
						this.moveState = 1;
						this.moveSpeed = TuningTable.targetBounceSpeed;
					}
				}
				if (this.offsetX / 1000 > rangeX) {
					this.offsetX = rangeX * 1000;
					if (this.moveState == 0 && this.moveDir == 1) {
						this.moveState = 1;
						this.moveSpeed = TuningTable.targetBounceSpeed;
					}
				}
				if (this.offsetY / 1000 < -rangeY) {
					this.offsetY = -rangeY * 1000;
					if (this.moveState == 0 && this.moveDir == 0) {
						this.moveState = 1;
						this.moveSpeed = TuningTable.targetBounceSpeed;
					}
				}
				if (this.offsetY / 1000 > rangeY) {
					this.offsetY = rangeY * 1000;
					if (this.moveState == 0 && this.moveDir == 2) {
						this.moveState = 1;
						this.moveSpeed = TuningTable.targetBounceSpeed;
					}
				}
				int width = this.target.width;
				int height = this.target.height;
				// Divides offsets to whole pixels and centres the target image on the screen
				// centre plus that offset.
				this.target.x = this.offsetX / 1000 - width / 2 + this.centerX;
				this.target.y = this.offsetY / 1000 - height / 2 + this.centerY;
				// The gauge fills only while the target is within 12 pixels of the centre on both
				// axes.
				int absX = this.offsetX;
				if (absX < 0) {
					absX *= -1;
				}
				int absY = this.offsetY;
				if (absY < 0) {
					absY *= -1;
				}
				// fill the gauge while the target stays near the centre
				if (absX < 12000 && absY < 12000) {
					this.progress += this.frameDelta * TuningTable.fillRate / 100;
				}
				// The shadow moves half as far as the target, in the opposite direction.
				this.timerShadow.x = 38 - this.offsetX / 2000;
				this.timerShadow.y = 72 - this.offsetY / 2000;
				// The timer digit shows whole seconds played, capped at 9.
				int seconds = this.stageTime / 1000;
				if (seconds > 9) {
					seconds = 9;
				}
				this.timerDigit.frame = seconds;
				this.timerShadow.frame = seconds;
				// Success forces stageTime past the time limit and marks the mini game as
				// finished.
				if (this.progress >= 3000) {
					this.stageTime = 100000;
					this.subState = 5;
					this.finished = 1;
				}
				// After 10000 ms without filling the gauge the mini game ends unfinished.
				if (this.stageTime > 10000) {
					this.stageTime = 0;
					this.subState = 5;
				}
				return;
			}
			if (this.subState == 5) {
				this.timerDigit = null;
				this.timerShadow = null;
				this.target = null;
				// Success goes to the break with stageTime 2000, so updateFlash starts recovery on
				// its next frame.
				if (this.finished == 1) {
					this.sceneState = 9;
					this.subState = 0;
					this.stageTime = 2000;
					return;
				}
				// Failure sets the player's tick to 3 and flags a knockout, so the break leads
				// straight to the result.
				this.player.tick = 3;
				SaveData.knockout = true;
				this.subState = 0;
				this.sceneState = 9;
			}
		}
	}

	/**
	 * Records a knockdown: raises the downed fighter's tick, flags a knockout at 3, and adds the
	 * downed fighter's baseHealth to this round's score. A player who is down but not yet out goes
	 * to the mini game (state 14) instead of the break (state 9).
	 */
	private void finishRound(int frameTime) {
		this.stageTime = 0;
		this.sceneState = 9;
		this.subState = 0;
		this.lastGuide = 0;
		int side;
		// side 1 puts the points into the odd score slot when the player goes down, side 0 into
		// the even slot when the opponent does.
		if (this.downed == this.player) {
			side = 1;
			this.player.tick++;
			if (this.player.tick >= 3) {
				SaveData.knockout = true;
			} else {
				this.sceneState = 14;
				this.subState = 0;
			}
		} else {
			side = 0;
			this.opponent.tick++;
			if (this.opponent.tick >= 3) {
				SaveData.knockout = true;
			}
		}
		// A knock down of a fighter with baseHealth 1000 in round 2 adds 1000 to scores[2] or
		// scores[3].
		this.scores[(SaveData.round - 1) * 2 + side] += this.downed.baseHealth;
	}

	/**
	 * Starts a round: enables the HUD, sets the clock to 50 seconds, restores both fighters
	 * partly, resets the ring and plans the first attack series for a random side.
	 */
	private void startRound(int frameTime) {
		this.paused = true;
		// 50000 ms gives a 50-second round; updateClock then counts it down.
		this.elapsed = 50000;
		this.roundOver = false;
		this.player.reset();
		this.opponent.reset();
		Fighter[] cars = { this.opponent, this.player };
		for (int carSlot = 0; carSlot < cars.length; carSlot++) {
			if (cars[carSlot].health > cars[carSlot].baseHealth) cars[carSlot].health = cars[carSlot].baseHealth;
			// trailingHealth regains a share of baseHealth: with baseHealth 1000 and defence 40
			// that is 40, capped at baseHealth and never below health, and health then copies it.
			cars[carSlot].trailingHealth += cars[carSlot].baseHealth * cars[carSlot].defence / 1000;
			if (cars[carSlot].trailingHealth > cars[carSlot].baseHealth) cars[carSlot].trailingHealth = cars[carSlot].baseHealth;
			if (cars[carSlot].trailingHealth < cars[carSlot].health) cars[carSlot].trailingHealth = cars[carSlot].health;
			cars[carSlot].health = cars[carSlot].trailingHealth;
			cars[carSlot].pauseRegen();
			// Energy gains a quarter of maxEnergy plus maxEnergy*defence/400, capped at maxEnergy.
			cars[carSlot].energy += cars[carSlot].maxEnergy / 4 + cars[carSlot].maxEnergy * cars[carSlot].defence / 400;
			if (cars[carSlot].energy > cars[carSlot].maxEnergy) cars[carSlot].energy = cars[carSlot].maxEnergy;
			cars[carSlot].pauseEnergy();
		}
		resetCars(frameTime);
		updateClock();
		this.playerTurn = random.nextInt(2) == 0;
		pickPoints(frameTime);
	}

	/**
	 * One fight frame: the player's request is checked, the computer decides, both fighters
	 * update, then the attack series, the turn hand-over, the guide arrow, the camera, the clock
	 * and the sway pattern are advanced in that order.
	 */
	private void updateRound(int frameTime) {
		checkRival(frameTime);
		updateTarget();
		this.player.update(this, this.frameDelta, frameTime);
		this.opponent.update(this, this.frameDelta, frameTime);
		Fighter attacker;
		if (this.playerTurn) {
			attacker = this.player;
		} else {
			attacker = this.opponent;
		}
		// A new attackCount from the attacker means a new attack, so the series moves on to the
		// next planned point.
		if (attacker.state == 1 && attacker.attackCount != this.lastPoint) {
			this.lastPoint = attacker.attackCount;
			this.pointIndex++;
		}
		// While the attacker swings, the window is refilled with the next point's delay, or zeroed
		// when the series is spent.
		if (attacker.state == 1) {
			if (this.pointIndex < this.pointCount) {
				this.pointDelay = this.pointData[this.pointIndex * 2 + 1];
				this.countdown = this.pointDelay;
			} else {
				this.countdown = 0;
			}
		}
		// The window counts down only while the attacker is idle; going below zero hands the turn
		// over and plans a new series.
		if (attacker.state == 0) {
			this.countdown -= this.frameDelta;
			if (this.countdown < 0) {
				// switch sides when the attack window runs out
				if (this.player == attacker && this.hasTarget) {
					// The player earns a third of maxEnergy at the end of a series in which the
					// player was ready at that moment without an attack requested.
					this.player.energy += this.player.maxEnergy / 3;
					if (this.player.energy > this.player.maxEnergy) {
						this.player.energy = this.player.maxEnergy;
					}
				}
				this.playerTurn = !this.playerTurn;
				pickPoints(frameTime);
			}
		}
		// After a knockdown the round waits out roundTimer, then moves to knockdown bookkeeping.
		if (this.roundOver) {
			this.roundTimer -= this.frameDelta;
			if (this.roundTimer <= 0) {
				this.roundTimer = 0;
				this.subState = 0;
				this.sceneState = 8;
			}
		}
		// pick the guide arrow to show
		if (this.playerTurn && this.pointIndex < this.pointCount && this.player.state == 0) {
			// On the player's turn the arrow shows which move is expected: slot 1 shows guide 2
			// and slot 0 guide 8.
			int slotIndex = this.pointData[this.pointIndex * 2];
			if (slotIndex == 1) {
				this.lastGuide = 2;
			} else if (slotIndex == 0) {
				this.lastGuide = 8;
			}
		} else if (!this.playerTurn && this.pointIndex > 0 && this.pointIndex <= this.pointCount && this.opponent.actionTimer > 100) {
			int slotIndex = this.pointData[this.pointIndex * 2 - 2];
			int side = this.player.moves[slotIndex].side;
			if (side == 0) {
				this.lastGuide = 4;
			} else if (side == 1) {
				this.lastGuide = 6;
			} else if (side == 2) {
				this.lastGuide = 2;
			}
		} else {
			this.lastGuide = 0;
		}
		updateCamera(frameTime);
		// The clock stops once roundOver is set; otherwise reaching zero sends the round to the
		// score table.
		if (!this.roundOver) {
			updateClock();
			if (this.elapsed <= 0) {
				this.sceneState = 10;
				this.subState = 0;
			}
		}
		// The camera sway changes only while both fighters are in pose 0.
		if (this.player.pose == 0 && this.opponent.pose == 0) {
			this.turnTimer += this.frameDelta;
			if (this.turnTimer >= 2000) {
				this.turnTimer = 0;
				this.lastPattern = this.pattern;
				this.pattern = random.nextInt(3);
				// A repeated pattern is replaced by the next one, so each change really moves the
				// camera: last 1 with a roll of 1 gives 2.
				if (this.pattern == this.lastPattern) {
					this.pattern = (this.lastPattern + 1) % 3;
				}
			}
			updateSteering();
		}
	}

	/** Eases the camera sway towards the angle of the current pattern */
	private void updateSteering() {
		float targetAngle = 0.0F;
		switch (this.pattern) {
			case 0:
				targetAngle = 0.0F;
				break;
			case 1:
				targetAngle = 15.0F;
				break;
			case 2:
				targetAngle = -15.0F;
				break;
			default:
				break;
		}
		// The sway moves frameDelta/100 degrees per call toward its target and snaps onto it: with
		// frameDelta 50 that is 0.5 degrees, so a 15-degree swing takes 30 frames.
		float step = this.frameDelta / 100.0F;
		if (this.state.swayAngle > targetAngle) {
			if (this.state.swayAngle - step < targetAngle) {
				this.state.swayAngle = targetAngle;
			} else {
				this.state.swayAngle -= step;
			}
		}
		if (this.state.swayAngle < targetAngle) {
			if (this.state.swayAngle + step > targetAngle) {
				this.state.swayAngle = targetAngle;
				return;
			}
			this.state.swayAngle += step;
		}
	}

	/**
	 * Puts the camera, the gloves and the opponent back in their standing positions with looping
	 * idle animations, and clears shake and hit flash.
	 */
	private void resetCars(int frameTime) {
		this.state.setPosition(0.0F, -0.5F, 1.7F);
		this.state.setAngles(-5.0F, 0.0F);
		this.shakeTime = 0;
		this.hitFlash = 0;
		this.gloves.setTargetPosition(-0.35F, -0.45F, -0.7F);
		this.gloves.setRotation(0.0F, 0.0F, 180.0F);
		this.gloves.playAnimation(0, frameTime, true);
		this.gloves.visible = true;
		this.opponentModel.setTargetPosition(0.0F, 1.0F, 0.0F);
		this.opponentModel.setRotation(0.0F, 0.0F, 0.0F);
		this.opponentModel.playAnimation(0, frameTime, true);
		this.opponentModel.visible = true;
	}

	/** Picks the moves and timings for the next series of attacks */
	private void pickPoints(int frameTime) {
		// The series belongs to whoever is attacking; hasTarget restarts false for it.
		Fighter attacker = this.playerTurn ? this.player : this.opponent;
		this.hasTarget = false;
		// Series length comes from the attacker's data: minPoints 2 and maxPoints 5 give 2 to 4
		// points. range must be positive, because Random.nextInt rejects a bound of zero or less.
		int range = attacker.data.maxPoints - attacker.data.minPoints;
		this.pointCount = random.nextInt(range) + attacker.data.minPoints;
		this.pointIndex = 0;
		this.lastPoint = 0;
		this.pointData = new int[this.pointCount * 2];
		for (int i = 0; i < this.pointCount; i++) {
			// Each point uses move slot 0 or 1 at random.
			this.pointData[i * 2] = random.nextInt(2);
			// The player gets the stepA delay per point, while the computer gets 1000 ms more plus
			// stepE, both from the difficulty column.
			if (this.playerTurn) {
				this.pointData[i * 2 + 1] = TuningTable.stepA[this.difficulty];
			} else {
				this.pointData[i * 2 + 1] = 1000 + TuningTable.stepE[this.difficulty];
			}
		}
		// The window starts at the first point's delay.
		this.pointDelay = this.pointData[this.pointIndex * 2 + 1];
		this.countdown = this.pointDelay;
	}

	/** Moves the camera and the gloves with the current action */
	private void updateCamera(int frameTime) {
		// Resets the camera to the standing view each frame, then adds offsets for the player's
		// action state, so effects never build up between frames.
		this.state.setPosition(0.0F, -0.5F, 1.7F);
		this.state.setAngles(-5.0F, 0.0F);
		if (this.player.state == 2) {
			// Dodge ease: f rises from 0 to 90 degrees and back over actionDuration; with duration
			// 400 and actionTimer 300, f = (400-300)*90/200 = 45 degrees.
			int half = this.player.actionDuration / 2;
			float f;
			if (this.player.actionTimer >= half) {
				f = (float) Math.toRadians((this.player.actionDuration - this.player.actionTimer) * 90 / half);
			} else {
				f = (float) Math.toRadians(this.player.actionTimer * 90 / half);
			}
			this.state.pitch = -5.0F;
			// Poses 10 and 11 lean the camera left or right by up to 0.7 units and 25 degrees.
			if (this.player.pose == 10) {
				this.state.x = (float) (-Math.sin(f) * 0.7);
				this.state.yaw = (float) (-Math.sin(f) * 25.0);
			} else if (this.player.pose == 11) {
				this.state.x = (float) (Math.sin(f) * 0.7);
				this.state.yaw = (float) (Math.sin(f) * 25.0);
			}
		} else if (this.player.state == 4) {
			int half = this.player.actionDuration / 2;
			float f;
			if (this.player.actionTimer >= half) {
				f = (float) Math.toRadians((this.player.actionDuration - this.player.actionTimer) * 90 / half);
			} else {
				f = (float) Math.toRadians(this.player.actionTimer * 90 / half);
			}
			this.state.x = 0.0F;
			// Poses 30 to 35 tilt the camera up to 15 degrees; 33 and 34 invert the pitch and 30,
			// 31, 33 and 34 also turn it.
			if (this.player.pose == 32) {
				this.state.pitch = (float) (Math.sin(f) * 15.0 - 5.0);
				this.state.yaw = 0.0F;
			} else if (this.player.pose == 30) {
				this.state.pitch = (float) (Math.sin(f) * 15.0 - 5.0);
				this.state.yaw = (float) (Math.sin(f) * 15.0);
			} else if (this.player.pose == 31) {
				this.state.pitch = (float) (Math.sin(f) * 15.0 - 5.0);
				this.state.yaw = -(float) (Math.sin(f) * 15.0);
			} else if (this.player.pose == 35) {
				this.state.pitch = (float) (Math.sin(f) * 15.0 - 5.0);
				this.state.yaw = 0.0F;
			} else if (this.player.pose == 33) {
				this.state.pitch = -(float) (Math.sin(f) * 15.0 - 5.0);
				this.state.yaw = (float) (Math.sin(f) * 15.0);
			} else if (this.player.pose == 34) {
				this.state.pitch = -(float) (Math.sin(f) * 15.0 - 5.0);
				this.state.yaw = -(float) (Math.sin(f) * 15.0);
			}
		} else if (this.player.state == 5) {
			// Fall: over the first 1000 ms of the 5000 ms action, f goes from 0 to about 90
			// degrees, swinging the camera down to face up; after that it stays at pitch 90.
			if (this.player.actionTimer > 4000) {
				float f = (5000 - this.player.actionTimer) / 11.1F;
				this.state.x = 0.0F;
				this.state.y = -(float) Math.sin(Math.toRadians(f)) * 1.7F - 0.6F;
				this.state.z = (float) Math.cos(Math.toRadians(f)) * 1.7F;
				this.state.pitch = f;
				this.state.yaw = 0.0F;
			} else {
				this.state.x = 0.0F;
				this.state.y = -2.3000002F;
				this.state.z = 0.0F;
				this.state.pitch = 90.0F;
				this.state.yaw = 0.0F;
			}
		} else if (this.player.state == 3) {
			int half = this.player.actionDuration / 2;
			float f;
			if (this.player.actionTimer >= half) {
				f = (float) Math.toRadians((this.player.actionDuration - this.player.actionTimer) * 90 / half);
			} else {
				f = (float) Math.toRadians(this.player.actionTimer * 90 / half);
			}
			// State 3 bobs the camera up by up to 0.2 units and tilts it down by up to 10 degrees.
			this.state.y += Math.sin(f) * 0.2f;
			this.state.pitch -= Math.sin(f) * 10.0;
		} else if (this.player.state == 1) {
			int move = this.player.currentMove;
			// hitTime is actionTimer at the hit; the wind-up counts at full rate and the
			// follow-through at half.
			int hitTime = this.player.actionDuration - this.player.moves[move].window;
			int distance;
			if (this.player.actionTimer > hitTime) {
				distance = this.player.actionTimer - hitTime;
			} else {
				distance = (hitTime - this.player.actionTimer) / 2;
			}
			if (distance <= 250 && distance >= 0) {
				// swing is sin(distance*0.36 degrees), 0 at distance 0 and 1 at 250, so the camera
				// lunge is strongest at the hit and fades over 250 ms.
				float swing = (float) Math.sin(Math.toRadians(distance * 0.36F));
				this.state.y += 0.3F - swing * 0.3F;
				if (this.player.moves[move].side == 0) {
					this.state.yaw += 20.0F - swing * 20.0F;
					this.state.x += 0.5F - swing * 0.5F;
				} else if (this.player.moves[move].side == 1) {
					this.state.yaw -= 20.0F - swing * 20.0F;
					this.state.x -= 0.5F - swing * 0.5F;
				}
			}
		}
		// The gloves follow the camera offsets so they stay in front of the view during dodges and
		// falls.
		float gloveX = -0.57F;
		float gloveY = 0.51F;
		float gloveZ = 0.19F;
		float gloveAngle = 180.0F;
		if (this.player.state == 4) {
			gloveX += this.state.x * 0.7F;
			gloveY += this.state.pitch * 0.01F;
		} else if (this.player.state == 5) {
			gloveX += this.state.x * 0.7F;
			gloveZ += -this.state.pitch * 0.05F;
		} else if (this.player.state == 2) {
			gloveX += this.state.x * 0.7F;
			if (this.state.x < 0.0F) {
				gloveY += this.state.x * 0.5F;
			} else {
				gloveY -= this.state.x * 0.5F;
			}
		}
		this.player.sceneObject.setTargetPosition(gloveX, gloveY, gloveZ);
		this.player.sceneObject.rotationZ = gloveAngle;
		// camera shake
		if (this.shakeTime > 0) {
			this.shakeTime -= this.frameDelta;
			// Shake adds -2, 0 or +2 degrees to yaw and pitch each frame, independently.
			int shakeYaw = random.nextInt(3) - 1;
			this.state.yaw += (float) (shakeYaw * 2);
			int shakePitch = random.nextInt(3) - 1;
			this.state.pitch += (float) (shakePitch * 2);
		}
	}

	/** Counts the round time down and updates the clock digits */
	public final void updateClock() {
		// Elapsed 49950 gives (49950+1000)/1000 = 50, so digitOnesLive shows 5 and digitBig 0; the
		// added 1000 rounds up, so the clock reads 1 until it actually reaches zero.
		this.elapsed -= this.frameDelta;
		if (this.elapsed >= 0) {
			int seconds = (this.elapsed + 1000) / 1000;
			this.digitOnesLive.frame = seconds / 10;
			this.digitBig.frame = seconds % 10;
			return;
		}
		// Below zero the clock shows 00.
		this.digitOnesLive.frame = 0;
		this.digitBig.frame = 0;
	}

	/**
	 * Draws the guide arrow as a quarter of ruleMarkSmall: the clip keeps one frame visible while
	 * the image is shifted up by that frame's offset.
	 */
	private final void drawGuide(Graphics g) {
		if (this.lastGuide == 0) {
			return;
		}
		int width = this.ruleMarkSmall.getWidth();
		// ruleMarkSmall holds four frames stacked vertically, each a quarter of its height.
		int height = this.ruleMarkSmall.getHeight() / 4;
		int x;
		int y;
		int frameOffset;
		switch (this.lastGuide) {
			case 2:
				x = (240 - width) / 2;
				y = 30;
				frameOffset = 0;
				break;
			case 4:
				x = 0;
				y = (320 - height) / 2;
				frameOffset = 3 * height;
				break;
			case 6:
				x = 240 - width;
				y = (320 - height) / 2;
				frameOffset = height;
				break;
			case 8:
				x = (240 - width) / 2;
				y = 320 - height;
				frameOffset = 2 * height;
				break;
			default:
				return;
		}
		// The clip is reset to the full screen so later drawing is not cut.
		g.setClip(x, y, width, height);
		g.drawImage(this.ruleMarkSmall, x, y - frameOffset, Graphics.TOP | Graphics.LEFT);
		g.setClip(0, 0, 240, 320);
	}

	/**
	 * Draws the round clock on its backing image.
	 */
	private void drawHiddenLayer(Graphics g) {
		g.setClip(0, 0, 240, 320);

		g.drawImage(this.ruleMarkBig, 108, 12, Graphics.TOP | Graphics.LEFT);
		this.digitOnesLive.paint(g);
		this.digitBig.paint(g);

		g.setClip(0, 0, 240, 320);
	}

	/**
	 * Draws the bars for both fighters: the player's from the left edge, the opponent's ending at
	 * x 239.
	 */
	private void	drawHud(Graphics g) {
		int r;

		g.drawImage(this.panelLeftL, 0, 2, Graphics.TOP | Graphics.LEFT);
		g.drawImage(this.panelRightL, 240, 2, Graphics.TOP | Graphics.RIGHT);
		int HPCOLOR = 0x8C0000;
		g.setColor(HPCOLOR);
		// Health bars are 82 pixels at full baseHealth: trailingHealth 500 of 1000 draws 41 pixels
		// in dark red, and health is then drawn over it in bright red.
		g.fillRect(1, 3, this.player.trailingHealth*82 / this.player.baseHealth, 7);
		r = this.opponent.trailingHealth*82 / this.opponent.baseHealth;
		g.fillRect(239 - r - 0, 3, r, 7);

		HPCOLOR = 0xFF0000;
		g.setColor(HPCOLOR);
		g.fillRect(1, 3, this.player.health*82 / this.player.baseHealth, 7);
		r = this.opponent.health*82 / this.opponent.baseHealth;
		g.fillRect(239 - r - 0, 3, r, 7);

		// Energy bars are 74 pixels at full maxEnergy, on the row below health.
		int sTamanho = this.player.energy*74 / this.player.maxEnergy;
		HPCOLOR = 0x00DC00;
		g.setColor(HPCOLOR);
		g.fillRect(1, 11, sTamanho, 6);
		r = this.opponent.energy*74 / this.opponent.maxEnergy;
		g.fillRect(239 - r - 0, 11, r, 6);
	}

	/**
	 * Maps one key to scene input and returns true when the key was used. The pause key works in
	 * every pausable state; other keys depend on sceneState, and in the fight they only set
	 * request fields that the fighters act on in updateRound.
	 */
	public final boolean handleAction(int key) {
		// pause
		if (key == 8) {
			// The pause scene is pushed and the latch set, so the resume that follows does not
			// push it again.
			if (isOverlayState()) {
				App.pushSceneBrief((byte) 10);
				pauseLatched = true;
				return true;
			}
		}

		// results table
		if (sceneState == 11) {
			// Check input
			if (key == 6 || key == 7) {
				// Clear results screen
				this.scoreDigits = new ImageStrip[20];
				// Confirming the table drops its digit strips, and the next banner starts the next
				// round or, after round 5, the result.
				this.digitOnesPlayer = this.digitTensPlayer = this.digitOnesRival = this.digitTensRival = null;

				// next round
				this.sceneState = 5;
				this.subState = 0;

				return true;
			}

			return false;
		}

		// mini game
		if (sceneState == 15) {
			// Only the last direction key counts, and any other key clears it; updateIntroPan
			// reads and clears lastKeyCode.
			switch (key) {
				case 1:
					this.lastKeyCode = 1;

				break;
				case 2:
					this.lastKeyCode = 2;

				break;
				case 3:
					this.lastKeyCode = 3;

				break;
				case 4:
					this.lastKeyCode = 4;

				break;
				default:
					this.lastKeyCode = 0;
			}
			return true;
		}

		if (sceneState == 4) {
			// skip the intro messages
			if (key == 6 || key == 7) {
				// Confirm skips the remaining intro messages by jumping phase to 4.
				if (phase < 4 && subState == 2)
					phase = 4;

				return true;
			}

			return false;
		}

		// final result screen
		if (sceneState == 13) {
			// Confirm on the result screen leaves the scene on the next update.
			if (key == 6 || key == 7) {
				subState = 100;

				return true;
			}

			return false;
		}

		// fight state only
		if (this.sceneState != 7)
			return false;

		// After the opponent goes down, and while the player is busy, fight keys are ignored.
		if (this.roundOver && (this.downed == this.opponent)) // round over
			return false;

		// busy
		if(this.player.actionTimer > 0) return false;

		// Check input
		switch (key) {
			// Keys 1 and 2 request move ids 4 and 9 on the player's turn and do nothing on
			// defence, though the key is still reported as used.
			case 1:
				if (playerTurn) {
					this.player.attackRequested = true;
					this.player.requestedPose = 0;
					this.player.targetMoveId = 4;
				}

			return true;
			case 2:
				if (playerTurn) {
					this.player.attackRequested = true;
					this.player.requestedPose = 0;
					this.player.targetMoveId = 9;
				}

			return true;
			// Keys 3 and 4 request dodge poses 3 and 1 on either turn.
			case 3:
				this.player.poseRequested = true;
				this.player.requestedPose = 3;
			return true;
			case 4:
				this.player.poseRequested = true;
				this.player.requestedPose = 1;
			return true;
			// Key 6 ends the player's attack series at once by zeroing countdown; on defence it
			// requests block pose 2.
			case 6:
				if (playerTurn) {
					this.player.attackRequested = false;

					// A zero countdown drops below zero on the next idle frame of updateRound,
					// handing the turn over.
					this.countdown = 0;
				} else {
					this.player.poseRequested = true;
					this.player.requestedPose = 2;
				}

			return true;
			// Keys 9 to 12 attack on the player's turn (9 and 10 with move 4, 11 and 12 with move
			// 9) and dodge on defence (9 and 11 with pose 3, 10 and 12 with pose 1).
			case 9:
				if (playerTurn) {
					this.player.attackRequested = true;
					this.player.requestedPose = 0;
					this.player.targetMoveId = 4;
				} else {
					this.player.poseRequested = true;
					this.player.requestedPose = 3;
				}

			return true;
			case 10:
				if (playerTurn) {
					this.player.attackRequested = true;
					this.player.requestedPose = 0;
					this.player.targetMoveId = 4;
				} else {
					this.player.poseRequested = true;
					this.player.requestedPose = 1;
				}

			return true;
			case 11:
				if (playerTurn) {
					this.player.attackRequested = true;
					this.player.requestedPose = 0;
					this.player.targetMoveId = 9;
				} else {
					this.player.poseRequested = true;
					this.player.requestedPose = 3;
				}

			return true;
			case 12:
				if (playerTurn) {
					this.player.attackRequested = true;
					this.player.requestedPose = 0;
					this.player.targetMoveId = 9;
				} else {
					this.player.poseRequested = true;
					this.player.requestedPose = 1;
				}

			return true;
		}
		return false;
	}

	public final void pause () {
		super.pause();

	}

	/**
	 * On resume outside the intro the pause scene is pushed once; if this scene pushed it itself,
	 * the latch is cleared instead.
	 */
	public final void resume() {
		super.resume();

		if (isNotIntro() && !pauseLatched) {
			pauseLatched = true;
			App.pushSceneBrief((byte)10);
		} else {
			pauseLatched = false;
		}
	}

	/** Whether the intro is over. */
	private boolean isNotIntro() {
		// Used by resume, so coming back to the intro does not open the pause scene.
		return (sceneState != 4);
	}

	/** Returns whether the current scene state is such that overlay should be shown. */
	private boolean isOverlayState() {
		// Shared by the pause key in handleAction and the icon in drawOverlay, so the icon appears
		// exactly when the key works.
		switch (sceneState) {
			case 5:
			case 7:
			case 9:
			case 11:
			case 13:
			case 15:
				return true;
		}

		return false;
	}

}
