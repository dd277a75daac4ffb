/*
 * A MixerProvider that offers one mixer, whose calls are all answered by a dynamic proxy. The
 * mixer advertises one clip line and hands out proxied Clips from getLine. Each Clip proxy keeps
 * its own running flag: start or loop raise the shared playing count, and stop or close lower it,
 * each at most once per run. Methods not named in the handler return false, zero or null by return
 * type.
 */
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.Clip;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.Line;
import javax.sound.sampled.Mixer;
import javax.sound.sampled.spi.MixerProvider;

/**
 * Stand-in for a sound card on machines that have none, such as CI: a mixer whose clips accept
 * audio, count as playing between start and stop, and make no sound. Registered for the tests
 * through META-INF/services.
 */
public class NullAudioDevice extends MixerProvider {
    /** Clips started and not stopped since. */
    public static int playing;

    /**
     * An anonymous subclass, because Mixer.Info's constructor is protected.
     */
    private static final Mixer.Info INFO = new Mixer.Info("null", "tests", "a sound card stand-in", "1") {};
    /**
     * The one format advertised: 8000 Hz, 16-bit, mono, signed, little-endian.
     */
    private static final Line.Info CLIP = new DataLine.Info(Clip.class, new AudioFormat(8000, 16, 1, true, false));

    public Mixer.Info[] getMixerInfo() {
        return new Mixer.Info[] {INFO};
    }

    public Mixer getMixer(Mixer.Info info) {
        // A new proxy is made on every call, whatever info is asked for.
        return (Mixer) proxy(Mixer.class);
    }

    private static Object proxy(final Class type) {
        // Mixers and clips share this handler code, but each proxy gets its own handler instance,
        // so running belongs to one object.
        return Proxy.newProxyInstance(NullAudioDevice.class.getClassLoader(), new Class[] {type}, new InvocationHandler() {
            private boolean running;

            public Object invoke(Object self, Method method, Object[] args) {
                String name = method.getName();
                if (name.equals("getMixerInfo")) return INFO;
                if (name.equals("getSourceLineInfo")) return new Line.Info[] {CLIP};
                // An empty array of the method's declared component type, so the returned array
                // matches the interface's return type.
                if (name.equals("getTargetLineInfo") || name.equals("getSourceLines") || name.equals("getTargetLines")) return java.lang.reflect.Array.newInstance(method.getReturnType().getComponentType(), 0);
                // Supports a requested line whose class is Clip or a supertype of it, such as Line
                // or DataLine.
                if (name.equals("isLineSupported")) return Boolean.valueOf(((Line.Info) args[0]).getLineClass().isAssignableFrom(Clip.class));
                if (name.equals("getLine")) return proxy(Clip.class);
                if (name.equals("getLineInfo")) return CLIP;
                // The running guard keeps a second start from being counted twice, and a close
                // after a stop changes nothing.
                if ((name.equals("start") || name.equals("loop")) && !running) {
                    running = true;
                    playing++;
                }
                if ((name.equals("stop") || name.equals("close")) && running) {
                    running = false;
                    playing--;
                }
                if (name.equals("isRunning") || name.equals("isActive")) return Boolean.valueOf(running);
                // Identity hashCode and equals, so proxies behave in sets and maps without
                // reaching the fallback below.
                if (name.equals("hashCode")) return Integer.valueOf(System.identityHashCode(self));
                if (name.equals("equals")) return Boolean.valueOf(self == args[0]);
                // Any other method gets false or zero for boolean, int, long and float returns,
                // and null for every other return type, void included.
                Class r = method.getReturnType();
                if (r == boolean.class) return Boolean.FALSE;
                if (r == int.class) return Integer.valueOf(0);
                if (r == long.class) return Long.valueOf(0);
                if (r == float.class) return Float.valueOf(0);
                return null;
            }
        });
    }
}
