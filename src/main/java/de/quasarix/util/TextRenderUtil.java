/*
 * Draws a text label at a given offset inside a world render pass. The label is either turned
 * toward the viewer or held at a fixed rotation. drawFloatingText pushes the pose, translates,
 * rotates, scales, centers the text horizontally, draws it at full brightness and pops the pose
 * again. The billboard rotation comes from a camera-orientation method that is looked up
 * reflectively and cached, with the camera's own rotation as the fallback. rotationFromFacing
 * builds a fixed rotation from a direction's yaw.
 */
package de.quasarix.util;

import java.lang.reflect.Method;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2350;
import net.minecraft.class_243;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_4587;
import net.minecraft.class_4597;

import org.joml.Matrix4f;
import org.joml.Quaternionf;

@Environment(EnvType.CLIENT)
public final class TextRenderUtil {
    /**
     * The lookup repeats on each billboard call for as long as it keeps returning null, because
     * only a non-null result sticks.
     */
    private static Method cachedCameraOrientationMethod;

    private TextRenderUtil() {}

    public static void drawFloatingText(
            class_4587 poseStack,
            class_4597 buffer,
            class_243 relativeWorldPos,
            class_2561 text,
            int yPixelOffset,
            boolean billboard,
            Quaternionf fixedRot,
            int argbText,
            int argbBackground,
            float scale
    ) {
        class_310 mc = class_310.method_1551();
        // Returns before the push, so the pose stack stays balanced.
        if (mc == null || mc.field_1772 == null || mc.field_1773 == null) {
            return;
        }

        class_327 font = mc.field_1772;

        poseStack.method_22903();
        poseStack.method_22904(relativeWorldPos.field_1352, relativeWorldPos.field_1351, relativeWorldPos.field_1350);

        if (billboard) {
            poseStack.method_22907(getBillboardRotation(mc));
        } else if (fixedRot != null) {
            poseStack.method_22907(fixedRot);
        }

        // Negating x and y turns the font's pixel axes, where y grows downward, to match the
        // world's up axis. For example, a scale of 0.025 maps 40 text pixels to one block.
        poseStack.method_22905(-scale, -scale, scale);

        Matrix4f matrix = poseStack.method_23760().method_23761();
        // Half the text width centers the label, e.g. a width of 60 puts it at x = -30.
        // yPixelOffset is in text pixels, before scaling.
        float x = -font.method_27525(text) / 2.0f;
        float y = yPixelOffset;

        // Full brightness
        int light = 0xF000F0;
        font.method_27522(
                text,
                x,
                y,
                argbText,
                false,
                matrix,
                buffer,
                class_327.class_6415.field_33994,
                argbBackground,
                light
        );

        poseStack.method_22909();
    }

    /**
     * The direction's yaw is negated and converted to radians, e.g. a yaw of 90 becomes a turn of
     * -π/2 about Y.
     */
    public static Quaternionf rotationFromFacing(class_2350 facing) {
        float yaw = facing.method_10144();
        return new Quaternionf().rotateY((float) Math.toRadians(-yaw));
    }

    /**
     * Both paths return a new quaternion, so rotating the pose by it cannot alter the dispatcher's
     * or the camera's own value.
     */
    private static Quaternionf getBillboardRotation(class_310 mc) {
        try {
            Object dispatcher = mc.method_1561();
            if (dispatcher != null) {
                if (cachedCameraOrientationMethod == null) {
                    cachedCameraOrientationMethod = findMethod(
                            dispatcher.getClass(),
                            "cameraOrientation",
                            "getCameraOrientation",
                            "getCameraRotation"
                    );
                }
                if (cachedCameraOrientationMethod != null) {
                    Object orientation = cachedCameraOrientationMethod.invoke(dispatcher);
                    if (orientation instanceof Quaternionf quat) {
                        return new Quaternionf(quat);
                    }
                }
            }
        } catch (Throwable ignored) {
        }

        // Fall back to the camera's own rotation
        return new Quaternionf(mc.field_1773.method_19418().method_23767());
    }

    /**
     * getDeclaredMethod searches only the class itself, not its superclasses, and only for
     * zero-argument methods. The first name found is made accessible and returned, and the result
     * is null when no name matches.
     */
    private static Method findMethod(Class<?> cls, String... names) {
        for (String name : names) {
            try {
                Method m = cls.getDeclaredMethod(name);
                m.setAccessible(true);
                return m;
            } catch (Throwable ignored) {
            }
        }
        return null;
    }
}
