-- 令牌桶: ARGV = 容量, 每次放入令牌数, 当前毫秒, 放入间隔毫秒; 返回1通过, 0被限流
local capacity = tonumber(ARGV[1])
local now = tonumber(ARGV[3])
local interval = tonumber(ARGV[4])
local bucket = redis.call('HMGET', KEYS[1], 'tokens', 'time')
local tokens = tonumber(bucket[1]) or capacity
local last = tonumber(bucket[2]) or now
local rounds = math.floor((now - last) / interval)
if rounds > 0 then
    tokens = math.min(capacity, tokens + rounds * tonumber(ARGV[2]))
    last = last + rounds * interval
end
if tokens < 1 then
    return 0
end
redis.call('HSET', KEYS[1], 'tokens', tokens - 1, 'time', last)
return 1
