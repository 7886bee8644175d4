package bingo.manager;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.speech.tts.UtteranceProgressListener;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.bingo.BingoCaller;
import app.bingo.BingoSpeed;
import app.bingo.card.BingoCardView;
import app.bingo.card.BoardImageRenderer;
import app.bluetooth2.BluetoothController;
import app.card.BaseCard;
import app.card.PatternCard;
import app.card.TicketCard;
import app.ui.DismissListener;
import app.database.DatabaseWrapper;
import app.database.QueryCursor;
import app.card.CardEntry;
import bingo.game.BingoBall;
import bingo.game.BingoBoard;
import bingo.game.BingoDraw;
import bingo.model.BingoCard;
import bingo.model.BingoSquare;
import bingo.model.CardStatus;
import bingo.model.CellState;
import bingo.model.GameType;
import db.PurchaseStore;
import dalrovel.BoardType;
import settings.GameSetting;
import settings.LanguageSetting;
import sound.SoundManager;
import base.SaveListener;
import audio.MusicalBox;
import app.database.DatabaseOpenHelper;
import ball.BallType;
import app.game.BingoGame;
import series.CardSeries;
import series.SeriesId;
import app.bingo3.BingoCardGenerator;
import app.bingo.card2.TicketGenerator;
import app.android.util.ArrayUtils;

/**
 * Centraliza el manejo del juego:
 * - Estado de la partida.
 * - Sorteo de pelotas.
 * - Generación de strips y/o cartones para el juego.
 * - Controla el motor de voz (Text to Speech).
 */
public class GameManager 
{
	private static GameManager                  instance;
	private final PurchaseStore preferences = PurchaseStore.getInstance();
	
	private Handler                             handler;
	private DismissListener dismissListener;
	private BingoBoard                          checker;
	private HashMap                             drawableCache;
	private GameType bingoType;
	private BoardType gameMode;
	private BingoCaller engine;
	private BingoListener listener;
	private SaveListener saveListener;
	private String                              patternIds;
	private List                                patterns;
	private List                                chosenPatterns;
	private List                                shuffledStrips;
	private List                                cards;
	private CardSeries series;
	private BingoDraw board;
	private BingoSpeed ballTimer;
	private boolean awaitingBall;
	private boolean tickPending = false;
	private boolean bingoClaimed;
	private boolean drawingBall;

	
	private final Runnable tickTask = new Runnable() 
	{

		@Override
		public void run()
		{
			// Cleared first, so that the draw below, or any state that follows it, can schedule
			// the next tick.
			tickPending = false;

			// A pause, a card check or a draw may have happened after the tick was posted.
			// Without this test a ball would be drawn anyway.
			if( awaitingBall && !drawingBall )
				drawNextBall();
		}

	};




	/**
	 * Construye el texto de la partida guardada según el modo de juego.
	 *
	 * @return El texto a guardar.
     */
	private String buildSaveString()
	{
		// The layout must match what loadSavedGame splits. BINGO_BOARD stores the history,
		// BOARD_AND_CARDS stores history;cards and PLAYER_CARDS stores only the cards. Any other
		// mode stores "NONE", which loadSavedGame skips.
		if( gameMode.equals(BoardType.BINGO_BOARD) )
			return board.getHistory();
		else if( gameMode.equals(BoardType.BOARD_AND_CARDS) )
			return board.getHistory() + ";" + buildCardsString();
		else
		if( gameMode.equals(BoardType.PLAYER_CARDS) )
			return buildCardsString();
		else
			return "NONE";
	}

	/**
	 * Obtiene una referencia a la instancia del GameManager.
	 *
	 * @return La instancia del manager.
     */
	public static GameManager getInstance()
	{
		// This is null until init has run.
		return instance;
	}


	/**
	 * Carga de preferencias almacenadas las configuraciones del juego pero no los datos del juego
	 * almacenado.
	 *
	 * @param context El contexto a utilizar.
	 */
	private void loadSettings(Context context)
	{
		// setBingoType and setGameMode also write the temporary keys, so loading the saved
		// settings replaces any temporary choice.
		if( preferences.contains(GameSetting.BINGO_TYPE) )
			setBingoType(GameType.fromMaxNumber(preferences.getInt(GameSetting.BINGO_TYPE)));

		if( preferences.contains(GameSetting.GAME_MODE) )
			setGameMode(BoardType.fromCode(preferences.getInt(GameSetting.GAME_MODE)));

		if( preferences.contains(GameSetting.BINGO_PATTERNS) )
		{
			String ids = preferences.getString(GameSetting.BINGO_PATTERNS);

			// "0" means no pattern ids were stored; in that case the current patterns are kept.
			if( !"0".equals(ids) )
				setPatterns(loadPatterns(context, ids));
		}
	}


	/**
	 * Indica si falta inicializar el GameManager.
	 *
	 * @return True si faltan el manager o el engine.
     */
	public static boolean isUninitialized()
	{
		return instance == null || instance.engine == null;
	}

	/**
	 * Crea (o regenera) el generador de series.
	 *
     */
	private void createSeries() 
	{

		if( bingoType == null )
			throw new RuntimeException("Antes de cargar las series se debe haber seteado un tipo de bingo con setBingoType");

		// A series is generated only when none exists or its game type differs from bingoType.
		// With the same type, the existing series and its cards are kept.
		if( series == null || !bingoType.equals(series.getSeriesId().getGameType()) )
		{
			if (bingoType.equals(GameType.BINGO_75))
				series = new BingoCardGenerator().generate(SeriesId.B75_SERIE_A, 0);
			else
				series = new TicketGenerator().generate(SeriesId.B90_SERIE_A, 0);
		}


	}


	/**
	 * Procesa un estado del motor de sonido.
	 *
	 * @param state El estado a procesar.
     */
	private void dispatchEvent(final String state)
	{
		// The state is the utterance id reported when an utterance ends, so each case must match
		// an id the engine uses.
		switch( state )
		{
			case "FINISHED_GAME":
			case "BC_EMPTY":
				engine.resetFlags();
				break;

			case "BAD_BINGO":
				engine.resetFlags();

				// A wrong bingo resumes the draw only if balls remain.
				if( board.hasBallsLeft() )
					listener.onRequestBall();

				break;

			/** Bingo correcto. */
			case "CORRECT_BINGO":
				engine.resetFlags();

				// After a claimed bingo the game ends. A correct bingo that was not claimed lets
				// the draw continue.
				if( isBingoClaimed() )
					listener.runAction(new Action() {
						@Override
						public void execute() {
							engine.playFinishedGame();
						}
					});
				else
					listener.onRequestBall();

				break;

			/** Se terminó de cargar el idioma. */
			case "LOADING_LANGUAGE":
				engine.setLoading(false);

				if( !engine.isPlaying() && dismissListener != null )
				{
					// The dismiss listener fires at most once and is then dropped. A new one must
					// be set for the next language load.
					dismissListener.onDismiss();
					dismissListener = null;
				}
				break;

			case "BINGO_REACHED":
				listener.runAction(new Action() {
					@Override
					public void execute() {
						engine.resetAfterBingo();
					}
				});
				break;

			/** Sorteo de pelotas */
			case "DIGIT_2":
			case "BALL_NUMBER":
				engine.markInvalid();

				// While a ball is being drawn the wait is not resumed; only the pending sound is played.
				if( !drawingBall )
				{
					if( awaitingBall )
						scheduleTick(ballTimer.getDuration());
					else
					if( !engine.isBusy() )
					{
						engine.stopTimer();
						listener.setInteractive(true);
					}
				}

				listener.runAction(new Action() {
					@Override
					public void execute() {
						engine.playPending();
					}
				});
				break;


			/** Se reprograma el tick en un segundo. */
			case "PLAY_BINGO":

				// This reschedules only while still waiting; a pause during the utterance has
				// already cleared awaitingBall.
				if( awaitingBall )
					scheduleTick(1000);

				break;

			case "STOP":
				engine.stopTimer();
				engine.markInvalid();

				if( drawingBall )
				{
					// A stop while a ball is being drawn still hands over the last drawn ball if it has
					// not been delivered yet.
					BingoBall ball = board.getLastDrawn();

					if( ball.isAvailable() )
					{
						ball.spend();
						listener.onBallDrawn(ball);
					}

				}
				else
				if( awaitingBall )
					scheduleTick(ballTimer.getDuration());
				else
				if( board.hasBallsLeft() && !bingoClaimed )
					listener.onRequestBall();

				break;

			case "PAUSED":
				engine.resetFlags();
				listener.setInteractive(true);
				break;
		}

	}


	/**
	 * Construye el String de los cartones para la partida guardada.
	 *
	 * @return El texto de los cartones.
     */
	private String buildCardsString() 
	{
		StringBuilder stringBuilder = new StringBuilder();

		// Cards are joined with commas, and parseCardsString splits on commas. An encoded card
		// must therefore contain neither ',' nor ';'.
		for( BaseCard card : (List<BaseCard>) cards )
		{
			stringBuilder.append(",");
			stringBuilder.append(card.encode());
		}


		// With no cards the string is empty, and parseCardsString reads it back as no cards.
		return stringBuilder.length() == 0 ? "" : stringBuilder.substring(1);
	}

	/**
	 * Inicializa el manager y el motor de voz.
	 *
     */
	public static void init(Context context)
	{
		
		if( instance == null )
		{
			instance = new GameManager();
			instance.createEngine(context);
		}
		else
		{
			LanguageSetting config = SoundManager.getInstance().getConfig();

			// The engine is rebuilt when it is missing, still running or not ready. Otherwise a
			// language change is only applied to the existing engine.
			if( instance.engine == null || instance.engine.isRunning() || !instance.engine.isReadyFor(0) )
				instance.createEngine(context);
			else
			// Idioma distinto a lo inicializado en el motor
			if( !config.getLanguage().equals(instance.engine.getLanguage()) )
				instance.applyConfig(config);

		}

	}

	/**
	 * Procesa un String de cartones de la partida guardada.
	 *
	 * @param cardsString El texto a procesar.
	 * @return El conjunto de cartones procesados.
     */
	private List parseCardsString(String cardsString) 
	{
		List cardsLoaded = new ArrayList();
		String[] sets = cardsString.isEmpty() ? new String[0] : cardsString.split(",");

		if( bingoType.equals(GameType.BINGO_75) )
		{
			for( String set : sets )
				cardsLoaded.add(PatternCard.fromString(set));
		}
		else
		{
			for( String set : sets )
				cardsLoaded.add(TicketCard.fromString(set));
		}


		return cardsLoaded;
	}


	/**
	 * Marca las celdas dentro de un cartón.
	 *
	 * @param cardId El ID del cartón a verificar.
	 * @param numbers Los números a marcar.
	 * @param state El tipo de marca a asignar.
     */
	private void markCells(int cardId, List numbers, CellState state)
	{
		for( BaseCard card : (List<BaseCard>) cards )
		{
			if( card.getId() == cardId )
			{
				for( int r=0; r < card.getRowCount(); r++ )
				{
					for( int c=0; c < card.getColumnCount(); c++ )
					{
						// Every card with this id is checked; numbers missing from the card change
						// nothing.
						if( numbers.contains(card.getSquare(r, c).getNumber()) )
							card.getSquare(r, c).setStatus(state);
					}

				}

			}

		}

	}

	/**
	 * Se controlan los estados del motor de sonido para manejar la sincronización con el Listener.
	 *
	 * @param state El identificador de estado cambiado.
     */
	private void onStateChanged(String state) 
	{
		// Any state change first stops the wait and drops a queued tick, so no ball is drawn while
		// the state sound plays.
		awaitingBall = false;
		cancelTick();

		if( state.equals("PAUSED") )
			listener.setInteractive(false);
		else
		if( state.equals("BINGO_REACHED") )
		{
			if( board.hasBallsLeft() )
				listener.setInteractive(true);
			else
				listener.setInteractive(false);

		}

		// State sounds play only while balls remain. In the last branch, if the engine refuses the
		// sound, the screen becomes interactive again so the game is not left locked.
		if( board.hasBallsLeft() )
		{
			if( engine.isValid() )
				engine.playStateSound(state);
			else
			if( engine.isIdle() )
			{
				engine.reset();
				engine.playStateSound(state);
			}
			else
			if( drawingBall )
				engine.playStateSound(state);
			else
			if( !engine.playStateSound(state) )
				listener.setInteractive(true);

		}


	}

	/** Da inicio a la espera de pelotas.
	 *
	 */
	private void startGame() 
	{
		awaitingBall = true;

		listener.onWaitingStart();

		// With no balls drawn the opening call plays, otherwise the resume call. If the engine
		// plays nothing, the first tick is scheduled here after one second. If it does play,
		// PLAY_BINGO schedules the tick when the utterance ends.
		if( board.getDrawnCount() == 0 )
		{
			// Llamada al principio de la partida.
			if( !engine.playBingoRs() )
				scheduleTick(1000);

		}
		else
		if( !engine.playBingoLf() )
			scheduleTick(1000);

	}

	/** Inicia y carga el BingoBoard con los números puestos para la partida.
	 *
	 */
	private void initBoard(String[] drawn) 
	{
		awaitingBall = false;
		bingoClaimed = false;
		final List letters;
		int totalRows = 6;

		board = new BingoDraw(bingoType, patterns);

		if( bingoType.equals(GameType.BINGO_75) )
		{
			totalRows = 5;
			letters = board.getLetters();
		}
		else
			letters = null;

		if( drawn != null )
			board.markDrawn(drawn);

		// The checker is built and marked with the drawn numbers only once; later calls just clear
		// its cells.
		if( checker == null )
		{
			// The checking board has 15 columns, with 5 rows for BINGO_75 and 6 for other types.
			checker = new BingoBoard(new BingoSquare[totalRows][15]);
			checker.markNumbers(drawn);

			if( letters != null )
			{
				if( !letters.contains("B") )
					checker.lockLetter("B");

				if( !letters.contains("I") )
					checker.lockLetter("I");

				if( !letters.contains("N") )
					checker.lockLetter("N");

				if( !letters.contains("G") )
					checker.lockLetter("G");

				if( !letters.contains("O") )
					checker.lockLetter("O");

			}

		}
		else
			checker.resetCells();

	}

	/**
	 * Crea el motor de generación de voz para el manager.
	 *
	 * @param context El contexto a utilizar.
     */
	private void createEngine(Context context) 
	{
		final UtteranceProgressListener progressListener = new UtteranceProgressListener()
		{

			@Override
			public void onDone(String utteranceId)
			{
				dispatchEvent(utteranceId);
			}

			@Override
			public void onError(String utteranceId) {}

			@Override
			public void onStart(String utteranceId) {}
		};

		ballTimer = BingoSpeed.fromDuration(preferences.getLong(GameSetting.WAIT_TIME_BETWEEN_BALLS));
		engine = new BingoCaller(context, new MusicalBox.Callback() {
			@Override
			public void onTick(int progress) {

			}

			@Override
			public void onReady(final MusicalBox caller)
			{
				caller.setProgressListener(progressListener);

				// The progress listener is attached once the engine reports ready. An unsupported
				// locale makes the engine restart.
				if( !engine.isLocaleSupported(SoundManager.getInstance().getConfig()) )
					engine.restart();

			}

		}) {
			@Override
			public void checkBallNumber()
			{
				super.checkBallNumber();

				// This is the same one-shot delivery as in drawNextBall, done after the engine has
				// checked the number.
				BingoBall ball = board.getLastDrawn();

				if( ball.isAvailable() )
				{
					ball.spend();
					listener.onBallDrawn(ball);
				}

			}
		};

	}

	/**
	 * Cancela la revisión de estado pendiente en el hilo principal.
	 *
	 */
	private void cancelTick() 
	{
		tickPending = false;

		// The handler is null before initialize and after resetGame.
		if( handler != null )
			handler.removeCallbacks(tickTask);

	}

	/**
	 * Detiene el juego actual y borra todos los datos del mismo.
	 *
     */
	public void resetGame()
	{
		engine.resetFlags();
		engine.reset();

		bingoClaimed = false;
		drawingBall = false;

		cancelTick();

		board = null;
		checker = null;
		// Without a handler no tick can be scheduled until initialize runs again. cancelTick above
		// has already removed any queued tick.
		handler = null;

		preferences.remove(GameSetting.GAME_SAVED);
	}

	/**
	 * Termina la partida al salir del tablero: la detiene como resetGame, pero deja guardada la
	 * partida para poder retomarla desde el menú.
	 *
	 */
	public void endGame()
	{
		String saved = buildSaveString();

		resetGame();
		preferences.putString(GameSetting.GAME_SAVED, saved);
	}

	/**
	 * Carga un conjunto de patrones de bingo ubicados en la base de datos.
	 *
	 * @param context El contexto a utilizar.
	 * @param idsString Los IDs de los patrones a cargar.
	 * @return La lista de patrones como entries.
     */
	private List loadPatterns(Context context, String idsString)
	{
		List entries = new ArrayList();
		String[] columns = {"_id", "NAME", "PATTERNS_CODES" };
		String[] ids = idsString.split(",");
		// There is one placeholder per id, and the ids are passed as the arguments. Example: "3,7"
		// yields two ids and two placeholders.
		String selection = "_id IN ("+ ArrayUtils.createPlaceholders(ids.length) + ")";
		DatabaseOpenHelper helper = new DatabaseOpenHelper(context);
		DatabaseWrapper db = new DatabaseWrapper(helper);
		QueryCursor cursor = db.query("BINGO_CARD_PATTERN", columns, selection, ids, null, null, "_id ASC");

		while( cursor.moveToNext() )
		{
			long id = cursor.getLong("_id");
			String name = cursor.getString("NAME");
			String code = cursor.getString("PATTERNS_CODES");
			CardEntry entry = new CardEntry(code);

			entry.setId(id);
			entry.setName(name);

			entries.add(entry);
		}

		// When no stored id matches a row, one default entry is added so the pattern list is never
		// empty.
		if( entries.isEmpty() )
			entries.add(new CardEntry(bingoType.equals(GameType.BINGO_75) ?
				"16777215M" : "32767"));

		cursor.close();

		return entries;
	}

	/**
	 * Programación a tiempo de una evaluación del estado del sorteador.
	 *
	 * @param delay El tiempo a programar (en milisegundos)
     */
	private void scheduleTick(long delay)
	{

		// A zero delay always posts, even when a delayed tick is already queued. Any other delay
		// is ignored while tickPending is set, so at most one delayed tick waits at a time. The
		// handler exists only between initialize and resetGame.
		if( delay == 0 )
			handler.post(tickTask);
		else
		if( !tickPending )
		{
			tickPending = true;

			handler.postDelayed(tickTask, delay);
		}

	}

	private enum Operation
	{
		BINGO_DONE_REQUEST,
		BINGO_DONE_RESPONSE
	}

	private void sendResponse(BluetoothController controller, Operation operation, String result, String description, JSONArray resultArray) throws JSONException
	{
		JSONObject obj = new JSONObject();

		obj.put("OPERATION", operation);
		obj.put("OPERATION_RESULT_KEY", result);
		obj.put("DESCRIPTION", description);
		obj.put("CARDCHECKRESULTS", resultArray);

		controller.sendMessage(obj.toString());
		controller.setAdapterName(preferences.getString(GameSetting.BT_ADAPTERNAME));
	}

	private void loadTmpPatterns(Context context)
	{
		if( preferences.contains(GameSetting.BINGO_PATTERNS_TMP) )
		{
			String ids = preferences.getString(GameSetting.BINGO_PATTERNS_TMP);

			if( !"0".equals(ids) )
				setPatterns(loadPatterns(context, ids));

		}

	}

	/**
	 * Restaura el estado temporal almacenado del acceso a la actividad del juego.
	 *
	 * @param context El contexto a utilizar.
	 */
	public void restoreTmpState(Context context)
	{
		if( preferences.contains(GameSetting.BINGO_TYPE_TMP) )
			bingoType = GameType.fromMaxNumber(preferences.getInt(GameSetting.BINGO_TYPE_TMP));

		if( preferences.contains(GameSetting.GAME_MODE_TMP) )
			gameMode = BoardType.fromCode(preferences.getInt(GameSetting.GAME_MODE_TMP));

		loadTmpPatterns(context);
	}


	/**
	 * Comprime el estado actual del manager y lo guarda para posterior recuperación.
	 *
     */
	public void saveState()
	{
		preferences.putInt(GameSetting.BINGO_TYPE, bingoType.getMaxNumber());
		preferences.putInt(GameSetting.GAME_MODE, gameMode.getCode());
		preferences.putString(GameSetting.BINGO_PATTERNS, patternIds);
		preferences.putString(GameSetting.GAME_SAVED, buildSaveString());
	}

	/**
	 * Deja lista la partida antes de abrir la actividad de juego. Sin partida guardada empieza una
	 * nueva con la configuración elegida; luego guarda la configuración y la partida.
	 *
	 */
	public void prepareForActivityChange()
	{
		if( !hasSavedGame() )
		{
			resetGame();

			// Only the board modes draw balls.
			if( !gameMode.equals(BoardType.PLAYER_CARDS) )
			{
				// A won pattern was taken out of the list in play; the new game plays every chosen one.
				patterns = new ArrayList(chosenPatterns);
				initialize(null);
			}
		}

		saveState();
	}

	/**
	 * Guarda la partida actual y avisa al listener de guardado.
	 *
	 */
	public void saveGame()
	{
		preferences.putString(GameSetting.GAME_SAVED, buildSaveString());

		if( saveListener != null )
			saveListener.onSaved();
	}

	/**
	 * Aplica una configuración de sonido al motor.
	 *
	 * @param config La configuración a aplicar.
	 * @return El resultado del motor.
     */
	public boolean applyConfig(LanguageSetting config)
	{
		return engine.isLocaleSupported(config);
	}

	/**
	 * Obtiene el estado del modo de juego de la partida.
	 *
	 * @return El modo de juego elegido.
     */
	public BoardType getGameMode()
	{
		return gameMode;
	}

	/**
	 * Indica el tipo de juego a utilizar en el sorteo de las pelotas.
	 *
	 * @param type El tipo de bingo a utilizar.
     */
	public void setBingoType(GameType type)
	{
		preferences.putInt(GameSetting.BINGO_TYPE_TMP, type.getMaxNumber());
		bingoType = type;
	}


	/**
	 * Obtiene el Checker para la partida.
	 *
	 * @return La referencia al checker a utilizar.
     */
	public BingoBoard getChecker()
	{
		return checker;
	}

	/**
	 * Indica el listener de guardado; con null se borra la partida guardada.
	 *
	 * @param _saveListener El listener a asignar.
     */
	public void setSaveListener(SaveListener _saveListener)
	{
		// Passing null also deletes the saved game.
		if( _saveListener == null )
			preferences.remove(GameSetting.GAME_SAVED);

		saveListener = _saveListener;
	}

	/**
	 * Indica el tipo de juego a utilizar en las partidas.
	 *
	 * @param mode Modo jugado.
     */
	public void setGameMode(BoardType mode)
	{
		preferences.putInt(GameSetting.GAME_MODE_TMP, mode.getCode());
		gameMode = mode;
	}

	/**
	 * Devuelve los patrones cargados para poder visualizarlos.
	 *
	 * @return Los patrones de bingo a visualizar.
     */
	public JSONArray getPatternsJson() throws JSONException
	{
		JSONArray array = new JSONArray();

		for( int p=0; p < patterns.size(); p++ )
			array.put(p, ((CardEntry) patterns.get(p)).toJson());

		return array;
	}

	/**
	 * Establece el listener para detectar cuando el idioma dejo de descargarse.
	 *
	 * @param _dismissListener El listener que espera a la descarga.
     */
	public void setDismissListener(DismissListener _dismissListener)
	{
		dismissListener = _dismissListener;
	}

	/**
	 * Devuelve la lista de pelotas ya sorteadas para que pueda ser compartida.
	 *
	 * @return El array con las pelotas sorteadas.
     */
	public JSONArray getBoardJson() throws JSONException
	{
		return board.toJson();
	}

	/**
	 * Indica el Listener para el juego.
	 *
	 * @param _listener El listener a asignar.
     */
	public void setListener(BingoListener _listener)
	{
		listener = _listener;
		// The engine must already exist, so init has to run first.
		engine.setListener(_listener);
	}

	/**
	 * Obtiene el drawable correspondiente al color de un cartón.
	 *
	 * @param card El cartón que se necesita obtener el drawable.
	 * @return La imagen buscada o null si no pudo obtenerse el reclamado.
     */
	public Drawable getDrawable(BaseCard card) 
	{
		String game = bingoType.getName();

		// Returns null when the cache has no image for this color and game, for example when
		// bingoType changed after the last loadDrawables.
		return (Drawable) drawableCache.get(card.getColor().name() + "_" + game);
	}

	/**
	 * Activa o desactiva globalmente el sonido del engine.
	 *
	 * @param enabled True/false para activar/desactivarlo.
     */
	public void setAudioEnabled(boolean enabled)
	{
		engine.setAudioEnabled(enabled);
	}

	/**
	 * Obtiene los patrones actuales.
	 *
	 * @return El String de los patrones usados.
     */
	public String getPatternsString()
	{
		StringBuilder builder = new StringBuilder();

		for( CardEntry entry : (List<CardEntry>) patterns )
		{
			builder.append(",");
			builder.append(entry.getCodes());
		}

		// With an empty pattern list this throws StringIndexOutOfBoundsException.
		return builder.substring(1);
	}

	public void setMarkersVisibility(int visibility) 
	{
		preferences.putInt(GameSetting.BOARD_MARKERS_VISIBILITY_INGAME, visibility);
		listener.setMarkersVisibility(visibility);
	}

	/**
	 * Devuelve la colección de patrones de bingo activos.
	 *
	 * @return Los patrones marcados.
     */
	public List getPatterns() 
	{
		return patterns;
	}

	/**
	 * Indica los patrones como ids separados por comas, y acepta una referencia a un CardEntry.
	 *
	 * @param patterns Lista de patrones en CardEntry.
     */
	public void setPatterns(List patterns) 
	{
		this.patterns = patterns;
		chosenPatterns = new ArrayList(patterns);

		StringBuilder builder = new StringBuilder();

		for( CardEntry entry : (List<CardEntry>) patterns )
		{
			builder.append(",");
			builder.append(entry.getId());
		}

		// An empty list throws here. loadPatterns never returns one, thanks to its fallback entry.
		// Example: entries with ids 3 and 7 give "3,7".
		patternIds = builder.substring(1);
		preferences.putString(GameSetting.BINGO_PATTERNS_TMP, patternIds);
	}

	/**
	 * Indica el estado global de sonido del manager.
	 *
	 * @param enabled True o false.
     */
	public void setSoundEnabled(boolean enabled)
	{

		if( !enabled )
			engine.stopSound();

		listener.setMuted(!enabled);
		preferences.putBoolean(GameSetting.SOUND_ENABLED_INGAME, enabled);
	}

	/**
	 * Obtiene el conjunto de strips utilizado en las S/R.
	 *
	 * @return El listado de strips actuales.
     */
	public List getCards() 
	{
		return cards;
	}

	/**
	 * Marca un listado de números en los cartones, usar cuando los números son correctos.
	 *
	 * @param correct Los números correctos.
     */
	public void markNumbers(List correct)
	{
		for( BingoCard card : (List<BingoCard>) correct )
			markCells(card.getCardId(), card.getCorrectNumbers(), CellState.MARKED);
	}

	/**
	 * Obtiene el listado de strips cargados, con todos sus cartones sin seleccionar.
	 *
	 * @return El listado modificado.
     */
	public List getShuffledStrips()
	{
		if( shuffledStrips == null )
			throw new RuntimeException("Debe invocar a dealStrips() antes de invocar a getShuffledStrips().");


		// Every call unfreezes all cards, which clears picks shown on the strips. The cards field
		// itself is left unchanged.
		for( ArrayList<BaseCard> game : (List<ArrayList<BaseCard>>) shuffledStrips )
		{

			for( BaseCard card : game )
				card.setFrozen(false);

		}

		return shuffledStrips;
	}

	/**
	 * Marca un listado de números incorrectos.
	 *
	 * @param incorrect Los números a marcar.
     */
	public void markIncorrect(List incorrect)
	{
		for( BingoCard card : (List<BingoCard>)  incorrect )
			markCells(card.getCardId(), card.getIncorrectNumbers(), CellState.INCORRECT);
	}

	/**
	 * Obtiene lo sorteado en el tablero.
	 *
	 * @return El listado de lo sorteado.
     */
	public List getDrawnBalls() 
	{
		return board.getDrawn();
	}

	/**
	 * Desmarca un listado de números, usar cuando los números son correctos.
	 *
	 * @param correct Los números correctos.
     */
	public void unmarkCells(List correct)
	{
		for( BingoCard card : (List<BingoCard>) correct )
			markCells(card.getCardId(), card.getCorrectNumbers(), CellState.UNMARKED);

	}

	/**
	 * Libera el motor de sonido.
	 *
	 */
	public void resetEngine()
	{
		if( engine != null )
			engine.release();

	}

	/**
	 * Obtiene la cantidad total de pelotas en juego de la partida en curso.
	 *
	 * @return El total de pelotas del sorteo.
     */
	public int getTotalBalls()
	{
		return board.getTotal();
	}

	/**
	 * Desmarca un listado de números incorrectos.
	 *
	 * @param incorrect Los números a marcar.
     */
	public void unmarkIncorrect(List incorrect)
	{
		for( BingoCard card : (List<BingoCard>)  incorrect )
			markCells(card.getCardId(), card.getIncorrectNumbers(), CellState.UNMARKED);

	}

	/**
	 * Desmarca todos los números de los cartones, para una partida nueva.
	 *
	 */
	public void unmarkAll()
	{
		for( BaseCard card : (List<BaseCard>) cards )
		{
			for( int r=0; r < card.getRowCount(); r++ )
			{
				for( int c=0; c < card.getColumnCount(); c++ )
				{
					// unmark keeps each card's status bits in step with its squares.
					if( card.getSquare(r, c).isAnswered() )
						card.unmark(r, c);
				}
			}
		}
	}

	/**
	 * Indica si el tablero está vacio.
	 *
	 * @return True si está libre de números.
     */
	public boolean isBoardEmpty()
	{
		// Returns true when there is no board; getDrawnCount, by contrast, requires one.
		return board == null || board.getDrawnCount() == 0;
	}

	/**
	 * Indica el tiempo para sacar una pelota.
	 *
	 * @param waitTime Tiempo a poner.
     */
	public void setWaitTime(long waitTime)
	{
		// Only ticks scheduled from now on use the new duration; a tick already queued keeps its
		// delay.
		ballTimer = BingoSpeed.fromDuration(waitTime);

	}

	/**
	 * Indica si hay cartones marcados.
	 *
	 * @return true si al menos un número está marcado.
     */
	public boolean hasMarkedCards()
	{

		for( BaseCard card : (List<BaseCard>) cards )
		{

			// Any status above zero counts as marked.
			if( card.getStatus() > 0 )
				return true;

		}

		return false;
	}

	/**
	 * Indica si el motor está activo.
	 *
	 * @return True si está sonando el engine.
     */
	public boolean isEngineActive()
	{
		return engine.isLoading();
	}

	/**
	 * Prepara el controlador de la lógica del juego para saber como continuar con el.
	 *
	 * @param drawn Los números ya sacados.
     */
	public void initialize(String[] drawn)
	{
		// The handler uses the main looper, so ticks and the draws they trigger run on the main
		// thread. This must run before any tick is scheduled.
		handler = new Handler(Looper.getMainLooper());
		initBoard(drawn);
	}

	/**
	 * Solicita al motor el sonido del estado BINGO_REACHED.
	 *
	 * @return El resultado del motor.
     */
	public boolean playBingoReached() 
	{
		return engine.playStateSound("BINGO_REACHED");
	}

	/**
	 * Prepara las series para el tipo de juego actual.
	 *
     */
	public void prepareSeries() 
	{
		this.createSeries();
	}


	/**
	 * Solicita al motor el aviso de bingo correcto.
	 *
	 * @return El resultado del motor.
     */
	public boolean playCorrectBingo()
	{
		return engine.playCorrectBingo();
	}

	/**
	 * Solicita al motor el aviso de bingo incorrecto.
	 *
	 * @return El resultado del motor.
     */
	public boolean playBadBingo()
	{
		return engine.playBadBingo();
	}


	/**
	 * Indica si se esta en modo automatico o manual.
	 *
	 * @return True si se esta jugando en el modo automatico.
     */
	public boolean isAutomaticMode()
	{
		return preferences.getBoolean(GameSetting.AUTOMATIC_MODE);
	}

	/**
	 * Indica si se aposto un bingo y se espera confirmación del mismo.
	 *
	 * @return La verificación buscada.
     */
	public boolean isBingoClaimed()
	{
		return bingoClaimed;
	}

	/**
	 * Indica si se esta en espera de una bola
	 *
	 * @return True si se esta esperando por la proxima bola.
     */
	public boolean isWaitingForBall()
	{
		return awaitingBall;
	}

	/**
	 * Indica si el sonido del juego esta activo.
	 *
	 * @return True si esta activo el sonido.
     */
	public boolean isSoundEnabled()
	{
		return preferences.getBoolean(GameSetting.SOUND_ENABLED_INGAME);
	}

	/**
	 * Indica si el engine está en estado de "bad bingo" (bingo incorrecto).
	 *
	 * @return Estado de "bad bingo" del engine.
     */
	public boolean isBadBingo()
	{
		return engine.isBadBingo();
	}


	/** Carga las imágenes de los cartones para cada color de bola, si aún no están cargadas para
	 * el tipo de juego actual.
	 *
	 */
	public void loadDrawables(Context context) 
	{
		final boolean firstTime = drawableCache == null;
		boolean typeChanged = false;

		if( !firstTime )
		{
			// Tipo de juego de las imágenes ya cargadas
			GameType cachedType = !drawableCache.containsKey(BallType.LIGHT_BLUE.name() + "_" + GameType.BINGO_75.getName()) ?
					GameType.BINGO_90 : GameType.BINGO_75;

			typeChanged = !this.bingoType.equals(cachedType);
		}

		if( firstTime || typeChanged )
		{
			drawableCache = new HashMap();
			BoardImageRenderer renderer = new BoardImageRenderer(context, bingoType, BingoCardView.CardMode.CHOOSE);
			String game = bingoType.getName();

			for( BallType type : BallType.values() )
				drawableCache.put(type.name() + "_" + game, renderer.renderBoard(type));

		}

	}

	/** Genera los cartones (hasta 6) que se le asignan al jugador.
	 *
     */
	public void dealCards(int totalCards) 
	{

		// At most 6 cards are dealt, one from each game. The series must hold at least totalCards
		// games.
		if( totalCards > 6 )
			totalCards = 6;

		cards = new ArrayList();
		List usedIds = new ArrayList();

		for( int c=0; c < totalCards; c++ )
		{

			BingoGame game = (BingoGame) series.getGames().get(c);
			int cardId;
			BaseCard card;

			// Cards are drawn again until an unused id comes up. A game whose cards all carry ids
			// already taken would loop forever.
			do
			{
				int randomCard = new Random().nextInt(game.getCardCount());
				card = game.getCard(randomCard);
				cardId = card.getId();
			}
			while( usedIds.contains(cardId) );

			// The color comes from the game's ball type, and getDrawable uses it as the cache key
			// prefix.
			card.setColor(game.getBallType());
			usedIds.add(cardId);
			cards.add(card);
		}

	}

	/** Carga el listado de strips (hasta 5) que se pueden elegir, un strip por cada juego de la
	 * serie.
	 */
	public void dealStrips() 
	{
		shuffledStrips = new ArrayList();
		cards = new ArrayList();
		
		for( BingoGame game : (List<BingoGame>) series.getGames() )
		{
			// This local list shadows the cards field. The field stays empty so toggleCard can
			// fill it with the player's picks.
			List cards = new ArrayList();
			
			for( int c=0; c < game.getCardCount(); c++ )
			{
				BaseCard card = game.getCard(c);
				card.setColor(game.getBallType());

				cards.add(card);
			}
			
			shuffledStrips.add(cards);
			
			// At most 5 strips are kept, one per game, in series order.
			if( shuffledStrips.size() == 5 )
				break;

		}
		
	}

	/**
	 * Quita o pone un cartón de la partida.
	 *
	 * @param card El cartón a incluir o excluir.
	 * @return true cuando se agregó y false cuando se quitó.
     */
	public boolean toggleCard(BaseCard card)
	{

		// The frozen flag marks a picked card; getShuffledStrips unfreezes every card again.
		if( cards.contains(card) )
		{
			card.setFrozen(false);
			cards.remove(card);

			return false;
		}
		else
		{
			card.setFrozen(true);
			cards.add(card);

			return true;
		}

	}

	/**
	 * Indica la visibilidad de los markers de números.
	 *
	 * @return El tipo visibilidad de los markers.
     */
	public int getMarkersVisibility() 
	{
		return preferences.getInt(GameSetting.BOARD_MARKERS_VISIBILITY_INGAME);
	}

	/**
	 * Indica si el tablero de bingo ya fue completado.
	 *
	 * @return La verificación sobre el tablero completo.
     */
	public boolean isBoardComplete() 
	{
		return board.isPoolEmpty();
	}

	public void sendDoneRequest(BluetoothController controller) 
	{
		JSONObject obj = new JSONObject();

		try
		{
			obj.put("OPERATION", Operation.BINGO_DONE_REQUEST.name());
			obj.put("VPCS", getCardsJson());

			controller.sendMessage(obj.toString());
		}
		catch( JSONException e )
		{
			e.printStackTrace();
		}

	}

	/**
	 * Indica si no hay sorteo en curso.
	 *
	 * @return La verificación sobre el tablero.
     */
	public boolean hasNoBoard()
	{
		return board == null;
	}

	/**
	 * Retoma el juego para seguir, se debe invocar a la función cuando se reanuda el juego.
	 *
	 */
	public void resumeGame()
	{
		drawingBall = false;

		if( board != null && !engine.isRunning() )
		{
			if( board.consumeInitial() )
				listener.onInitialBall();

			// With the pool empty the wait ends, and the listener gets the result of the
			// empty-card sound.
			if( board.isPoolEmpty() )
			{
				awaitingBall = false;

				listener.setEmptyCard(engine.playEmptyCard());
			}
			else
			if( !(engine.isValid() || engine.isIdle()) )
			{

				if( awaitingBall )
					scheduleTick(ballTimer.getDuration());
				else
					listener.setInteractive(true);

			}
			
		}

	}

	/**
	 * Indica si el engine esta reproduciendo.
	 *
	 * @return True En caso afirmativo.
     */
	public boolean isEnginePlaying()
	{
		return engine.isPlaying();
	}

	/**
	 * Procesa un pedido de verificación de cartones recibido.
	 *
	 * @param message Mensaje recibido.
	 * @return El resultado de la verificación, null si el mensaje no es un pedido.
     */
	public List parseDoneRequest(String message) throws JSONException
	{
		JSONObject obj = new JSONObject(message);

		// Operation.valueOf throws IllegalArgumentException, not JSONException, for an unknown
		// OPERATION name.
		if( Operation.valueOf(obj.getString("OPERATION")) == Operation.BINGO_DONE_REQUEST )
		{
			JSONArray cardArray = obj.getJSONArray("VPCS");

			if( cardArray != null )
			{
				ArrayList received = new ArrayList();

				for( int c=0; c < cardArray.length(); c++ )
					received.add(new BaseCard(cardArray.getJSONObject(c)));

				return board.findMatches(received);
			}

		}

		return null;
	}

	/**
	 * Indica al motor el contexto a utilizar.
	 *
	 * @param context El contexto a utilizar.
     */
	public void setEngineContext(Context context)
	{
		if( engine != null )
			engine.setContext(context);

	}

	/**
	 * Carga la configuración y la partida guardada.
	 *
	 * @param context El contexto a utilizar.
     */
	public void loadSavedGame(Context context)
	{
		// Settings come first because gameMode and bingoType decide how the saved string is split
		// and which card class parses it.
		loadSettings(context);

		String saved = preferences.getString(GameSetting.GAME_SAVED);

		if( !"NONE".equals(saved) )
		{
			// -1 keeps an empty cards part after the history.
			String[] parts = saved.split(";", -1);

			if( gameMode.equals(BoardType.BINGO_BOARD) )
				initialize(!"0".equals(parts[0]) ? parts[0].split(",") : null);
			else
			if( gameMode.equals(BoardType.BOARD_AND_CARDS) )
			{
				initialize(!"0".equals(parts[0]) ? parts[0].split(",") : null);
				cards = parseCardsString(parts[1]);
				prepareSeries();
			}
			else
			if( gameMode.equals(BoardType.PLAYER_CARDS) )
			{
				cards = parseCardsString(parts[0]);
				prepareSeries();
			}

		}

	}

	/**
	 * Envía el resultado de la verificación de cartones.
	 *
	 * @param results Los resultados de la verificación.
	 * @param controller El controlador por el que se envía.
	 * @return true si hubo un bingo correcto.
     */
	public boolean sendDoneResponse(List results, BluetoothController controller) throws JSONException
	{
		JSONArray resultArray = new JSONArray();
		String result = "FAILED";
		String description;

		// One correct card is enough for SUCCEED; otherwise the description stays as the mismatch
		// message. Null or empty results report that no number was marked.
		if( results != null && results.size() > 0 )
		{
			description = "Los numeros marcados no coinciden con los numeros cantados.";

			for( BingoCard card : (List<BingoCard>) results )
			{
				resultArray.put(card.toJson());

				if( card.getStatus().equals(CardStatus.BINGO_CORRECT) )
				{
					description = "Bingo correcto.";
					result = "SUCCEED";
				}

			}

		}
		else
		{
			description = "No ha marcado ning\u00fan n\u00famero.";
			result = "FAILED";
		}

		sendResponse(controller, Operation.BINGO_DONE_RESPONSE, result, description, resultArray);

		return result.equals("SUCCEED");
	}

	/**
	 * Verifica un conjunto de cartones, deteniendo la espera de pelotas.
	 *
	 * @param received Los cartones a verificar.
	 * @return El resultado de la verificación.
     */
	public List checkCards(ArrayList received)
	{
		// The wait is stopped before the check, so no ball is drawn while the cards are verified.
		if( awaitingBall )
		{
			awaitingBall = false;
			cancelTick();
		}

		return board.findMatches(received);
	}

	/**
	 * Verifica un conjunto de cartones en formato JSON.
	 *
	 * @param cardArray Los cartones a verificar.
	 * @return El resultado de la verificación, null si no pudo procesarse.
     */
	public List checkCardsJson(JSONArray cardArray)
	{
		if( cardArray != null )
		{
			try
			{
				ArrayList received = new ArrayList();

				for( int c=0; c < cardArray.length(); c++ )
					received.add(new BaseCard(cardArray.getJSONObject(c)));

				return checkCards(received);
			}
			catch( JSONException e )
			{
				e.printStackTrace();

				return null;
			}

		}

		return null;
	}

	/**
	 * Pausa la espera de pelotas o la inicia.
	 *
	 */
	public void togglePause()
	{
		if( awaitingBall )
			onStateChanged("PAUSED");
		else
			startGame();

	}

	/**
	 * Verifica los cartones del jugador, deteniendo la espera de pelotas.
	 *
	 * @return El resultado de la verificación.
     */
	public List checkPlayerCards()
	{
		if( awaitingBall )
		{
			awaitingBall = false;
			cancelTick();
		}

		return board.findMatches(cards);
	}

	/**
	 * Confirma como correctas las celdas marcadas de los cartones.
	 *
	 */
	public void confirmPendingSquares()
	{
		for( BaseCard card : (List<BaseCard>) cards )
		{
			for( int r=0; r < card.getRowCount(); r++ )
			{
				for( int c=0; c < card.getColumnCount(); c++ )
				{
					if( card.getSquare(r, c).isMarked() )
						card.getSquare(r, c).setStatus(CellState.CORRECT);
				}

			}

		}

	}

	/**
	 * Saca la siguiente pelota del tablero, la marca en el checker y la anuncia.
	 *
	 */
	public void drawNextBall() 
	{

		if( this.board != null )
		{
			drawingBall = true;

			// The save string is rebuilt right after the draw, so the stored history already
			// includes this ball while it is being announced.
			BingoBall ball = board.drawBall();
			preferences.putString(GameSetting.GAME_SAVED, buildSaveString());


			// markNumber returns at least three values: the row and column on the checking board,
			// then the hit count.
			int[] position = checker.markNumber(ball.getNumber()); // Posición en el tablero de checkeo
			ball.setPosition(new int[] { position[0], position[1]});
			ball.setHits(position[2]);

			if( this.engine.needsLabel() )
				ball.setLabel(engine.buildResourceKey(ball.getLowerLetter(), ball.getNumber()));

			// When the engine does not take the ball, it is delivered here. isAvailable and spend
			// make onBallDrawn fire once per ball, whichever path gets there first: this one,
			// checkBallNumber or STOP.
			if( !engine.checkBall(ball) )
			{

				if( ball.isAvailable() )
				{
					ball.spend();
					listener.onBallDrawn(ball);
				}

			}

		}

	}

	/**
	 * Quita el patrón de bingo que contiene el número indicado.
	 *
	 * @param number Número a buscar en los patrones.
     */
	public void removePattern(int number) 
	{
		// Solo para el caso de los BINGO_90.
		if( bingoType.equals(GameType.BINGO_90) )
		{
			
			for( int p=0; p < patterns.size(); p++ )
			{
				int[] pattern = ((CardEntry)patterns.get(p)).getPatterns();
				
				for( int n : pattern )
				{
					
					if( n == number )
					{
						// Only the first pattern holding the number is removed, and the method
						// returns at once, so the index shift from remove never reaches the loop.
						// The draw checks claims against this same list.
						patterns.remove(p);

						try
						{
							listener.onPatternsChanged(getPatternsJson());
						}
						catch( JSONException e )
						{
							Log.e("GameManager", "Error al intentar actualizar patrones de bingo.");
						}

						return;
					}

				}

			}
			
		}
		
	}

	/**
	 * Procesa un estado solo si se está esperando una pelota.
	 *
	 * @param stateName El estado a procesar.
	 * @return true si se estaba esperando una pelota.
     */
	public boolean onStateIfWaiting(String stateName)
	{

		if( awaitingBall )
		{
			onStateChanged(stateName);

			return true;
		}
		else
			return false;

	}

	/**
	 * Marca que se canto bingo valido.
	 *
	 */
	public void setBingoClaimed()
	{
		bingoClaimed = true;
	}


	/**
	 * Devuelve la lista de eventos de un objeto JSON de tipo {@link Operation}.
	 *
	 * @param message Mensaje recibido
	 * @return El array de eventos, null si no se pudo crear.
     */
	public ArrayList parseDoneResponse(String message)
	{

		try
		{
			JSONObject obj = new JSONObject(message);
			// Only JSONException is caught. An unknown OPERATION name throws
			// IllegalArgumentException out of this method.
			Operation operation = Operation.valueOf(obj.getString("OPERATION"));

			switch( operation )
			{
				case BINGO_DONE_RESPONSE:
					JSONArray events = obj.getJSONArray("CARDCHECKRESULTS");
					ArrayList<BingoCard> results = new ArrayList<>();

					for( int e=0; e < events.length(); e++ )
						results.add(BingoCard.fromJson(events.getJSONObject(e)));

					return results;

				default:
					break;
			}

		}
		catch( JSONException e )
		{
			e.printStackTrace();
		}

		return null;
	}

	/**
	 * Indica si hay una partida guardada.
	 *
	 * @return Resultado de la consulta.
     */
	public boolean hasSavedGame()
	{
		return preferences.contains(GameSetting.GAME_SAVED);
	}


	/**
	 * Devuelve la lista de los cartones utilizados en el juego en formato JSON.
	 *
	 * @return El array de cartones.
     */
	public JSONArray getCardsJson()
	{

		try
		{
			JSONArray cardArray = new JSONArray();

			for( BaseCard card : (List<BaseCard>) cards )
				cardArray.put(card.toJson());

			return cardArray;
		}
		catch( JSONException e )
		{
			e.printStackTrace();
		}

		return null;
	}

	/**
	 * Destino de la acción de reinicio de partida.
	 *
	 * @param context El contexto a utilizar.
	 */
	public void restartGame(Context context)
	{
		engine.stopSound();

		// Patterns are reloaded before initBoard because the new BingoDraw is built from them.
		// saveState then stores the fresh, empty game.
		loadTmpPatterns(context);
		// Partida nueva
		initBoard(null);
		saveState();

		listener.onReset();

		try
		{
			listener.onPatternsChanged(getPatternsJson());
		}
		catch( JSONException e ) {}

		drawingBall = false;

		cancelTick();
	}


	/**
	 * Obtiene el tipo de bingo jugado.
	 *
	 * @return El tipo de juego elegido.
     */
	public GameType getBingoType()
	{
		return bingoType;
	}


	/**
	 * Marca como correctos los números incorrectos de un listado.
	 *
	 * @param correct Los resultados a marcar.
     */
	public void markCorrect(List correct)
	{
		for( BingoCard card : (List<BingoCard>) correct )
			markCells(card.getCardId(), card.getIncorrectNumbers(), CellState.MARKED);

	}

}
