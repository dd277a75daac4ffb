public class Heading {
}
