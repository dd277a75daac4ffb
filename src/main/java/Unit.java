public class Unit extends Actor {
}
