package image;

/**
 * 图片加载者 (日程关注者头像); 实际加载经 Glide
 */
public class ImageLoader {
}
