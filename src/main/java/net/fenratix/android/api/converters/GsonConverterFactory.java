/*
 * Builds the one Gson instance used for Retrofit request and response bodies, and hands out a
 * converter for each body type. create registers labelled subtype factories, custom adapters for
 * notification resources, booleans, dates and strings, and snake_case field naming, then wrap
 * stores the result. Each converter method asks that Gson for a TypeAdapter matching the declared
 * type and passes it to RequestBodyConverter or ResponseBodyConverter, so both directions share
 * the same rules.
 */
package net.fenratix.android.api.converters;

import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.TypeAdapter;
import com.google.gson.reflect.TypeToken;

import java.lang.annotation.Annotation;
import java.lang.reflect.Type;
import java.util.Date;

import net.fenratix.android.api.BasicUser;
import net.fenratix.android.api.User;
import net.fenratix.android.api.models.BaseTarget;
import net.fenratix.android.cases.models.AdCase;
import net.fenratix.android.cases.models.AdImage;
import net.fenratix.android.cases.models.Case;
import net.fenratix.android.feed.models.ApiTargetType;
import net.fenratix.android.learning.LearningModule;
import net.fenratix.android.learning.LearningSeries;
import net.fenratix.android.network.NetworkMember;
import net.fenratix.android.notifications.models.NotificationResource;
import net.fenratix.android.orgs.PinnedMessage;
import net.fenratix.android.orgs.models.Group;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Converter;
import retrofit2.Retrofit;

public class GsonConverterFactory extends Converter.Factory {
    private Gson gson;

    private GsonConverterFactory(Gson gson) {
        if (gson == null) throw new NullPointerException("gson == null");
        this.gson = gson;
    }

    /**
     * This is the only way to get an instance, since the constructor is private.
     */
    public static GsonConverterFactory create() {
        // Each labelled factory is built on the "type" field. Here BasicUser and User are both
        // registered under "user", and Group is registered under both "group" and "institution".
        TypeLabelledFactory<NetworkMember> networkMemberTypeLabelledFactory =
                TypeLabelledFactory.of(NetworkMember.class, "type")
                        .withSubtype(BasicUser.class, "user")
                        .withSubtype(User.class, "user")
                        .withSubtype(Group.class, "group")
                        .withSubtype(Group.class, "institution");
        // Same pattern for feed targets, with ten subtype registrations: "pinned_message" goes to
        // PinnedMessage and "ad_card" to AdCase.
        TypeLabelledFactory<BaseTarget> baseTargetTypeLabelledFactory =
                TypeLabelledFactory.of(BaseTarget.class, "type")
                        .withSubtype(Case.class, "case")
                        .withSubtype(PinnedMessage.class, "pinned_message")
                        .withSubtype(BasicUser.class, "user")
                        .withSubtype(User.class, "user")
                        .withSubtype(Group.class,"group")
                        .withSubtype(Group.class, "institution")
                        .withSubtype(LearningSeries.class, "learning_series")
                        .withSubtype(LearningModule.class, "learning_module")
                        .withSubtype(AdImage.class, "ad_image")
                        .withSubtype(AdCase.class, "ad_card");
        // Mirrors the BaseTarget labels with ApiTargetType's nested classes, except that no "user"
        // or "pinned_message" label is registered.
        TypeLabelledFactory<ApiTargetType> apiTargetTypeLabelledFactory =
                TypeLabelledFactory.of(ApiTargetType.class, "type")
                        .withSubtype(ApiTargetType.PostItem.class, "case")
                        .withSubtype(ApiTargetType.Group.class, "group")
                        .withSubtype(ApiTargetType.Group.class, "institution")
                        .withSubtype(ApiTargetType.LearningSeries.class, "learning_series")
                        .withSubtype(ApiTargetType.LearningModule.class, "learning_module")
                        .withSubtype(ApiTargetType.AdImage.class, "ad_image")
                        .withSubtype(ApiTargetType.AdCase.class, "ad_card");

        GsonBuilder builder = new GsonBuilder()
                .enableComplexMapKeySerialization()
                .registerTypeAdapterFactory(networkMemberTypeLabelledFactory)
                .registerTypeAdapterFactory(new ApiTargetTypeAdapterFactory())
                .registerTypeAdapterFactory(baseTargetTypeLabelledFactory)
                .registerTypeAdapterFactory(apiTargetTypeLabelledFactory)
                .registerTypeAdapter(NotificationResource.class, new NotificationResourceAdapter())
                .registerTypeAdapter(Boolean.class, new BooleanAdapter())
                .registerTypeAdapter(Date.class, new DateAdapter());
        return wrap(builder.registerTypeAdapter(boolean.class, new BooleanAdapter())
                .registerTypeAdapter(String.class, new NullSafeStringAdapter())
                .setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES)
                .create());
    }

    private static GsonConverterFactory wrap(Gson gson) {
        return new GsonConverterFactory(gson);
    }

    @Override
    public Converter<?, RequestBody> requestBodyConverter(Type type,
            Annotation[] parameterAnnotations, Annotation[] methodAnnotations, Retrofit retrofit) {
        // Gson caches adapters by type, so repeated lookups for the same body type reuse one
        // adapter.
        TypeAdapter<?> adapter = gson.getAdapter(TypeToken.get(type));
        return new RequestBodyConverter<>(adapter);
    }

    @Override
    public Converter<ResponseBody, ?> responseBodyConverter(Type type, Annotation[] annotations,
            Retrofit retrofit) {
        TypeAdapter<?> adapter = gson.getAdapter(TypeToken.get(type));

        return new ResponseBodyConverter<>(adapter);
    }

    /**
     * Exposes the configured Gson so other code can parse JSON with the same adapters and naming
     * rules.
     */
    public Gson getGson() {
        return gson;
    }
}
