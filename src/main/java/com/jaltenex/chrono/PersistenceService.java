package com.jaltenex.chrono;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.time.Duration;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.prefs.Preferences;

import org.springframework.stereotype.Service;

/**
 * Stores tasks as a JSON array in the user Preferences node under "tasks"; running state is not
 * saved, so loaded tasks start stopped.
 */
@Service
public class PersistenceService {
    private static final Logger log = Logger.getLogger(PersistenceService.class.getName());
    private static final String KEY = "tasks";
    private final ObjectMapper objectMapper = new ObjectMapper();

    public void save(List<Task> tasks) {
        try {
            // Durations are stored as whole milliseconds.
            List<TaskEntity> taskEntities = tasks.stream().map(task -> new TaskEntity(task.name(), task.duration().toMillis(), task.done())).toList();
            String value = objectMapper.writeValueAsString(taskEntities);

            // Preferences.put rejects values longer than Preferences.MAX_VALUE_LENGTH (8192
            // characters) with IllegalArgumentException.
            Preferences.userRoot().put(KEY, value);
        } catch (JsonProcessingException e) {
            log.log(Level.SEVERE, "Unable to save tasks", e);
        }
    }

    public List<Task> load() {
        try {
            // A missing key reads as "[]", giving an empty list on first run; unparsable text is
            // logged and also yields an empty list.
            List<TaskEntity> taskEntities = objectMapper.readValue(Preferences.userRoot().get(KEY, "[]"), new TypeReference<List<TaskEntity>>() {});
            List<Task> tasks = taskEntities.stream()
                    .map(taskEntity -> {
                        Task task = new Task(taskEntity.name());
                        task.duration(Duration.ofMillis(taskEntity.duration()));
                        task.done(taskEntity.done());
                        return task;
                    }).toList();
            return tasks;
        } catch (JsonProcessingException e) {
            log.log(Level.SEVERE, "Unable to load tasks", e);
        }
        return List.of();
    }
}
