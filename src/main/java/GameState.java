public class GameState {
}
