/*
 * Blurs a bitmap on RenderScript's intrinsic Gaussian blur, turning any RenderScript failure into
 * a single exception type.
 */
package blur;

import android.content.Context;
import android.graphics.Bitmap;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RSRuntimeException;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;

/**
 * Gaussian blur on RenderScript's intrinsic. Where RenderScript fails or is missing it throws
 * RSRuntimeException, so the caller can fall back to a CPU blur (StackBlur).
 */
public class RenderScriptBlur {

    /** Blurs bitmap in place and returns it; radius is clamped to RenderScript's 1–25, 0 = none. */
    public static Bitmap blurBitmap(Context context, Bitmap bitmap, int radius) throws RSRuntimeException {
        // A zero or negative radius returns the same bitmap untouched and never creates a
        // RenderScript context.
        if (radius <= 0) {
            return bitmap;
        }
        RenderScript rs = null;
        try {
            rs = RenderScript.create(context);
            Allocation input = Allocation.createFromBitmap(rs, bitmap);
            // The output is a separate allocation with the same type, because the intrinsic reads
            // input and writes output as different buffers.
            Allocation output = Allocation.createTyped(rs, input.getType());
            ScriptIntrinsicBlur script = ScriptIntrinsicBlur.create(rs, Element.U8_4(rs));
            // Only the upper bound is clamped here: a radius of 40 becomes 25, while 1 to 25 pass
            // through as they are.
            script.setRadius(Math.min(radius, 25));
            script.setInput(input);
            script.forEach(output);
            // The result is copied back into the caller's bitmap, which is why the method returns
            // its argument.
            output.copyTo(bitmap);
            return bitmap;
        } catch (RSRuntimeException e) {
            throw e;
        } catch (RuntimeException | LinkageError e) {
            throw new RSRuntimeException("RenderScript unavailable: " + e);
        } finally {
            // The context is destroyed on every path, after success and after any exception.
            if (rs != null) {
                rs.destroy();
            }
        }
    }
}
