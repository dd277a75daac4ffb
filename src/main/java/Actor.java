public class Actor {
}
